/*
 * Pairs an argument's fixed description with a DbxValue that the argument owns. The descriptor
 * fields never change after construction; only the content of the value does.
 */
package app.rpc.client;

/**
 * One argument of a request: its descriptor values and the DbxValue that holds its content. Inputs
 * are set by the client before execute; the result (direction 4) is filled in place by execute.
 */
public class RpcArgument {
    private final String name;
    private final int direction;
    private final int dbxType;
    private final String typeName;
    /**
     * Created once per argument and never replaced, so a reference taken from getValue stays the
     * same slot that execute fills later.
     */
    private final DbxValue value = new DbxValue();

    public RpcArgument(String name, int direction, int dbxType, String typeName) {
        this.name = name;
        this.direction = direction;
        this.dbxType = dbxType;
        this.typeName = typeName;
    }

    public DbxValue getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public int getDirection() {
        return direction;
    }

    public int getDbxType() {
        return dbxType;
    }

    public String getTypeName() {
        return typeName;
    }
}
