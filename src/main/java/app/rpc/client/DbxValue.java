/*
 * Holds one typed value. Each setter clears every payload field, stores its argument in one field
 * and records a numeric type code. Each getter checks that code before returning and throws
 * ApiException on a mismatch. Range-checked setters test the value before clearing, so a rejected
 * value leaves the previous contents and type in place. Some setters share a field but record
 * different codes, so the code, not the field, decides which getter succeeds.
 */
package app.rpc.client;

import java.util.Date;

public class DbxValue extends DbxValueBase {

    // Empty Constructor
    public DbxValue() { }

    /**
     * expectedType is the code the calling getter expects; a mismatch fails the read instead of
     * returning whatever the slot holds.
     */
    protected void checkType(int expectedType) throws ApiException
    {
        // Example: after setText the code is 26, so getBoolean calls checkType(4) and throws.
        if (expectedType != valueType)
        {
            throw new ApiException("Incorrect type in DBXValue");
        }
    }

    // Throws the checked ApiException without declaring it, so setters can stay free of a throws clause
    protected void throwInvalidValue ()
    {
        // sneakyThrow never returns. Its RuntimeException return type only lets this line be
        // written as a throw, which tells the compiler the path ends here.
        throw DbxValue.<RuntimeException>sneakyThrow(new ApiException("Invalid value for param"));
    }

    /**
     * T is inferred as RuntimeException from the call site, so the compiler accepts the throw
     * without a throws clause. The cast is erased at run time, so the ApiException itself
     * propagates unchanged to the caller.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    @Override
    public void clear()
    {
        // Resets the payload fields only. valueType and hasInnerValue keep their values, which is
        // why every setter records its own code after calling this.
        booleanValue = false;
        intValue = 0;
        longValue = 0;
        floatValue = 0;
        doubleValue = 0;
        textValue = "";
        timestampValue = 0;
        counterValue = 0;
        dateValue = null;
        dateTimeValue = null;
        innerValue = null;
        objectAltValue = null;
        objectValue = null;
        currencyValue = 0;
        blobValue = null;
    }

    @Override
    public DbxValueBase getInnerValue() throws ApiException
    {
        // Checks the hasInnerValue flag rather than the type code, and clear() leaves that flag
        // untouched.
        if (!hasInnerValue)
        {
            throw new ApiException("Invalid DBX type");
        }
        return innerValue;
    }

    @Override
    public void setBlob(DbxBlob value)
    {
        // Clearing first means no earlier payload, such as a text, survives next to the new blob.
        clear();
        blobValue = value;
        setValueType(37);
    }

    @Override
    public DbxBlob getBlob() throws ApiException
    {
        checkType(37);
        return blobValue;
    }

    @Override
    public void setBoolean(boolean value)
    {
        clear();
        booleanValue = value;
        setValueType(4);
    }


    @Override
    public boolean getBoolean() throws ApiException
    {
        checkType(4);
        return booleanValue;
    }


    @Override
    public void setByte(int value)
    {
        // No range check here: any int is stored under code 2, unlike setTinyInt and
        // setUnsignedByte.
        clear();
        intValue = value;
        setValueType(2);
    }


    @Override
    public int getByte() throws ApiException
    {
        checkType(2);
        return intValue;
    }


    @Override
    public void setSmallInt(int value)
    {
        // Example: 40000 > 32767 throws here, before clear(), so the old value and code stay as
        // they were.
        if (value < -32768 || value > 32767)
        {
            throwInvalidValue();
        }
        clear();
        intValue = value;
        setValueType(5);
    }


    @Override
    public int getSmallInt() throws ApiException
    {
        checkType(5);
        return intValue;
    }


    @Override
    public void setInteger(int value)
    {
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE)
        {
            throwInvalidValue();
        }
        clear();
        intValue = value;
        setValueType(6);
    }

    @Override
    public int getInteger() throws ApiException
    {
        checkType(6);
        return intValue;
    }


    @Override
    public void setSerial(int value)
    {
        // Uses the same intValue field as setInteger but code 10, so getInteger after setSerial
        // throws.
        clear();
        intValue = value;
        setValueType(10);
    }

    @Override
    public int getSerial() throws ApiException
    {
        checkType(10);
        return intValue;
    }

    @Override
    public void setUnsignedShort(int value)
    {
        // Accepts 0 to 65535; -1 is rejected, for example.
        if (value < 0 || value > 65535)
        {
            throwInvalidValue();
        }
        clear();
        intValue = value;
        setValueType(12);
    }

    @Override
    public int getUnsignedShort() throws ApiException
    {
        checkType(12);
        return intValue;

    }

    @Override
    public void setUnsignedByte(int value)
    {
        if (value < 0 || value > 255)
        {
            throwInvalidValue();
        }
        clear();
        intValue = value;
        setValueType(29);

    }

    @Override
    public int getUnsignedByte() throws ApiException
    {
        checkType(29);
        return intValue;
    }

    @Override
    public void setTinyInt(int value)
    {
        // Accepts -128 to 127. A value of 200 is rejected here, though setUnsignedByte accepts it.
        if (value < -128 || value > 127)
        {
            throwInvalidValue();
        }
        clear();
        intValue = value;
        setValueType(28);

    }

    @Override
    public int getTinyInt() throws ApiException
    {
        checkType(28);
        return intValue;
    }

    @Override
    public void setLong(long value)
    {
        if (value < Long.MIN_VALUE || value > Long.MAX_VALUE)
        {
            throwInvalidValue();
        }
        clear();
        longValue = value;
        setValueType(18);
    }

    @Override
    public long getLong() throws ApiException
    {
        checkType(18);
        return longValue;
    }

    @Override
    public void setCurrency(double value)
    {
        clear();
        currencyValue = value;
        setValueType(8);
    }

    @Override
    public double getCurrency() throws ApiException
    {
        checkType(8);
        return currencyValue;
    }

    @Override
    public void setList(DbxList value)
    {
        clear();
        // setList and setObject both store into objectValue; only codes 23 and 3 tell them apart.
        objectValue = value;
        setValueType(23);
    }

    @Override
    public void setText(String value)
    {
        clear();
        textValue = value;
        setValueType(26);
    }

    @Override
    public void setString(String value)
    {
        // Delegates to setText, so the value reads back through getText under code 26.
        setText(value);

    }

    @Override
    public String getText() throws ApiException
    {
        checkType(26);
        return textValue;
    }

    @Override
    public void setDateTime(Date value)
    {
        clear();
        dateTimeValue = value;
        setValueType(24);
    }

    @Override
    public Date getDateTime() throws ApiException
    {
        checkType(24);
        return dateTimeValue;
    }

    @Override
    public void setDouble(double value)
    {
        clear();
        doubleValue = value;
        setValueType(25);
    }

    @Override
    public double getDouble() throws ApiException
    {
        checkType(25);
        return doubleValue;
    }

    @Override
    public void setFloat(float value)
    {
        clear();
        floatValue = value;
        setValueType(27);
    }

    @Override
    public float getFloat() throws ApiException
    {
        checkType(27);
        return floatValue;
    }

    @Override
    public void setTimestamp(long value)
    {
        clear();
        // Kept apart from longValue: setLong records 18 and this records 19, so getLong after
        // setTimestamp throws.
        timestampValue = value;
        setValueType(19);
    }

    @Override
    public long getTimestamp() throws ApiException
    {
        checkType(19);
        return timestampValue;
    }



    @Override
    public long getCounter() throws ApiException
    {
        checkType(13);
        return counterValue;
    }

    @Override
    public void setDate(Date value)
    {
        clear();
        dateValue = value;
        setValueType(11);
    }

    @Override
    public Date getDate() throws ApiException
    {
        checkType(11);
        return dateValue;
    }

    @Override
    public void setObject(DbxObject value)
    {
        clear();
        objectValue = value;
        setValueType(3);
    }

    @Override
    public void setObjectAlt(DbxObject value)
    {
        clear();
        // Uses its own field, objectAltValue, and code 33, separate from setObject's objectValue
        // and code 3.
        objectAltValue = value;
        setValueType(33);

    }

    @Override
    public void setDoubleAlt(double value)
    {
        clear();
        // Shares doubleValue with setDouble but records 7. After setDoubleAlt(1.5), getDouble
        // throws and getDoubleAlt returns 1.5.
        doubleValue = value;
        setValueType(7);
    }

    @Override
    public double getDoubleAlt() throws ApiException
    {
        checkType(7);
        return doubleValue;
    }

}
