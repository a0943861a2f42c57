/*
 * Carries one remote call: its HTTP method, its remote name and an argument list built from
 * descriptors. Callers pass it to RpcChannel.execute and read results from the same argument
 * objects.
 */
package app.rpc.client;

import java.util.LinkedList;
import java.util.List;

public class RpcRequest extends SessionHolder {

        private HttpMethod httpMethod;

        private String rpcName;

        /**
         * Stays null until setArguments runs.
         */
        private List<RpcArgument> arguments = null;

        public RpcRequest(RpcChannel session){
            super(session);
        }


    /**
     * idx is the position in the descriptor array; LinkedList.get throws IndexOutOfBoundsException
     * when idx is out of range.
     */
    public RpcArgument getArgument(int idx){
        return arguments.get(idx);
    }

    public List<RpcArgument> getArguments() {
        return arguments;
    }

    public void setHttpMethod(HttpMethod httpMethod){
            this.httpMethod = httpMethod;
        }

        public void setRpcName(String method){
            this.rpcName = method;
        }

        /**
         * Replaces any earlier list and creates a new RpcArgument per descriptor, so shared
         * descriptor arrays carry no values between requests.
         */
        public void setArguments(ParamDescriptor[] params){
            arguments = new LinkedList<>();
            for (ParamDescriptor p: params ) {
                RpcArgument arg = new RpcArgument(p.name, p.direction, p.dbxType, p.typeName);
                arguments.add(arg);
            }
        }

        public HttpMethod getHttpMethod(){
        return httpMethod;
    }

        public String getRpcName(){
        return rpcName;
    }
}
