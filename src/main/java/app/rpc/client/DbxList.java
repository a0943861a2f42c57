package app.rpc.client;

/**
 * Type of a list value (code 23). It extends DbxObject because setList stores it in the same
 * objectValue slot as setObject.
 */
public class DbxList extends DbxObject {
}
