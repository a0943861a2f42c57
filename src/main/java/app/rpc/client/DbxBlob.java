package app.rpc.client;

/**
 * Type of the blob slot of a DbxValue (code 37); no call of this app carries one.
 */
public class DbxBlob {
}
