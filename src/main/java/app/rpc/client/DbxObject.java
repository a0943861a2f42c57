package app.rpc.client;

/**
 * Type of the object slots of a DbxValue (codes 3 and 33); no call of this app carries one.
 */
public class DbxObject {
}
