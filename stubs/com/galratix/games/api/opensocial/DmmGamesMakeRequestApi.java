// Plain stand-in for the DMM Games SDK's request API: only the response model that the login
// screen hands back in its result.
package com.galratix.games.api.opensocial;

import java.io.Serializable;

public class DmmGamesMakeRequestApi {

    public static class Response {

        public static class Model implements Serializable {
            private final Object body;

            public Model(Object body) {
                this.body = body;
            }

            public Object getBody() {
                return body;
            }
        }
    }
}
