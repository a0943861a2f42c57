/*
 * Declares the storage of a tagged value and the typed getter and setter pairs a subclass
 * implements. Each type has its own field rather than one shared slot, so a value written by an
 * earlier setter stays in its field after another type is set. Every getter declares ApiException,
 * which gives an implementation a way to refuse a read.
 */
package app.rpc.client;

import java.util.Date;

/**
 * Slots and type code of a tagged value, and the accessors DbxValue implements. valueType is the
 * code of the setter that wrote last (26 text, 4 Boolean, 5 SmallInt, 6 Integer, ...).
 */
public abstract class DbxValueBase {

    protected int valueType;
    protected boolean hasInnerValue;
    protected boolean booleanValue;
    protected int intValue;
    protected long longValue;
    protected float floatValue;
    protected double doubleValue;
    protected String textValue;
    protected long timestampValue;
    protected long counterValue;
    protected Date dateValue;
    protected Date dateTimeValue;
    /**
     * Typed as the base class, so a value of any subclass can be nested and is returned by
     * getInnerValue.
     */
    protected DbxValueBase innerValue;
    protected DbxObject objectAltValue;
    protected DbxObject objectValue;
    protected double currencyValue;
    protected DbxBlob blobValue;

    /**
     * Protected, so only subclass code changes the type code.
     */
    protected void setValueType(int valueType) {
        this.valueType = valueType;
    }

    public abstract void clear();

    public abstract DbxValueBase getInnerValue() throws ApiException;

    public abstract void setBlob(DbxBlob value);

    public abstract DbxBlob getBlob() throws ApiException;

    public abstract void setBoolean(boolean value);

    public abstract boolean getBoolean() throws ApiException;

    public abstract void setByte(int value);

    public abstract int getByte() throws ApiException;

    public abstract void setSmallInt(int value);

    public abstract int getSmallInt() throws ApiException;

    public abstract void setInteger(int value);

    public abstract int getInteger() throws ApiException;

    public abstract void setSerial(int value);

    public abstract int getSerial() throws ApiException;

    public abstract void setUnsignedShort(int value);

    public abstract int getUnsignedShort() throws ApiException;

    public abstract void setUnsignedByte(int value);

    public abstract int getUnsignedByte() throws ApiException;

    public abstract void setTinyInt(int value);

    public abstract int getTinyInt() throws ApiException;

    public abstract void setLong(long value);

    public abstract long getLong() throws ApiException;

    public abstract void setCurrency(double value);

    public abstract double getCurrency() throws ApiException;

    public abstract void setList(DbxList value);

    /**
     * Two text setters share the textValue slot's contract; both are implemented by the subclass.
     */
    public abstract void setText(String value);

    public abstract void setString(String value);

    public abstract String getText() throws ApiException;

    public abstract void setDateTime(Date value);

    public abstract Date getDateTime() throws ApiException;

    public abstract void setDouble(double value);

    public abstract double getDouble() throws ApiException;

    public abstract void setFloat(float value);

    public abstract float getFloat() throws ApiException;

    public abstract void setTimestamp(long value);

    public abstract long getTimestamp() throws ApiException;

    /**
     * getCounter has no setter here, so counterValue can only be filled by subclass code.
     */
    public abstract long getCounter() throws ApiException;

    public abstract void setDate(Date value);

    public abstract Date getDate() throws ApiException;

    public abstract void setObject(DbxObject value);

    public abstract void setObjectAlt(DbxObject value);

    public abstract void setDoubleAlt(double value);

    public abstract double getDoubleAlt() throws ApiException;
}
