/*
 * Unit tests for DbxValue and RpcRequest. They check that reading a value through another type's
 * getter throws ApiException and leaves the value unchanged. They also check that SmallInt and
 * TinyInt setters reject values outside their range and keep the old value, and that two requests
 * given the same ParamDescriptor array get separate argument values.
 */
package app.rpc.client;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

/** The value rules that every call rests on: type codes, range checks and per-request arguments. */
public class DbxValueTest {

    @Test
    public void aGetterOfAnotherTypeCodeFails() throws Exception {
        DbxValue value = new DbxValue();
        value.setString("x");
        assertEquals("x", value.getText());
        // setInteger changes the value's type from String to Integer, so only getInteger may read
        // it afterwards.
        value.setInteger(7);
        try {
            value.getSmallInt();
            fail("SmallInt read of an Integer value");
        } catch (ApiException e) {
            assertEquals("Incorrect type in DBXValue", e.getMessage());
        }
        try {
            // A failed read must leave the stored Integer 7 readable.
            value.getDoubleAlt();
            fail("DoubleAlt read of an Integer value");
        } catch (Exception e) {
            assertEquals(ApiException.class, e.getClass());
            assertEquals(7, value.getInteger());
        }
    }

    @Test
    public void anOutOfRangeIntIsRejectedAndKeepsTheOldValue() throws Exception {
        DbxValue value = new DbxValue();
        value.setInteger(40000);
        try {
            // 40000 is above the SmallInt maximum of 32767. The value must stay the Integer 40000
            // set before.
            value.setSmallInt(40000);
            fail("40000 accepted as SmallInt");
        } catch (Exception e) {
            assertEquals(ApiException.class, e.getClass());
        }
        assertEquals(40000, value.getInteger());
        // Both lower bounds are accepted: −32768 for SmallInt and −128 for TinyInt.
        value.setSmallInt(-32768);
        assertEquals(-32768, value.getSmallInt());
        value.setTinyInt(-128);
        assertEquals(-128, value.getTinyInt());
        try {
            // 128 is one above the TinyInt maximum, and the earlier −128 must survive the
            // rejection.
            value.setTinyInt(128);
            fail("128 accepted as TinyInt");
        } catch (Exception e) {
            assertEquals(-128, value.getTinyInt());
        }
    }

    @Test
    public void requestsSharingDescriptorsGetTheirOwnArguments() throws Exception {
        // The second and third constructor arguments come back from getDirection and getDbxType,
        // as checked at the end.
        ParamDescriptor[] params = {new ParamDescriptor("CatID", 1, 5, "SmallInt"),
                new ParamDescriptor("", 4, 26, "string")};
        RpcChannel channel = new RpcChannel();
        RpcRequest first = channel.createRequest();
        RpcRequest second = channel.createRequest();
        first.setArguments(params);
        second.setArguments(params);
        first.getArgument(0).getValue().setSmallInt(3);
        second.getArgument(0).getValue().setSmallInt(4);
        // Both requests were built from one descriptor array but must hold distinct DbxValue
        // objects. Otherwise setting 4 on the second request would overwrite the first request's
        // 3.
        assertNotSame(first.getArgument(1).getValue(), second.getArgument(1).getValue());
        assertEquals(3, first.getArgument(0).getValue().getSmallInt());
        assertEquals(26, first.getArgument(1).getDbxType());
        assertEquals(4, first.getArgument(1).getDirection());
    }
}
