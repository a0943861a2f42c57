/*
 * Immutable description of one call argument, held in public final fields with no accessors. Its
 * direction and dbxType use the same integer codes that RpcArgument and RpcChannel test.
 */
package app.rpc.client;

/**
 * Describes one argument of a call: name, direction (1 input, 4 result), type code and type name.
 * RpcRequest.setArguments reads the fields directly.
 */
public class ParamDescriptor {
    public final String name;
    public final int direction;
    public final int dbxType;
    public final String typeName;

    public ParamDescriptor(String name, int direction, int dbxType, String typeName) {
        this.name = name;
        this.direction = direction;
        this.dbxType = dbxType;
        this.typeName = typeName;
    }
}
