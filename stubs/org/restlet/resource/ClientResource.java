// Stand-in for Restlet's org.restlet.resource.ClientResource (Restlet is not served): wrap(Interface) gives a proxy
// whose @Get/@Put/@Post methods make the HTTP call on this resource's URL, with the single argument as JSON body
// and the JSON reply read into the method's return type (Jackson 1); a challenge response goes as the Authorization header.
package org.restlet.resource;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.Status;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ClientResource {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String url;
    private String authorization;

    public ClientResource(String url) {
        this.url = url;
    }

    /** HTTP Basic, the one scheme of the stand-in ChallengeScheme. */
    public void setChallengeResponse(ChallengeScheme scheme, String identifier, String secret) {
        // The scheme argument is ignored in this stub, and the header is always HTTP Basic built
        // from the identifier and secret, whereas Restlet's ClientResource records a challenge
        // response with whatever scheme is passed in.
        authorization = "Basic " + Base64.getEncoder().encodeToString((identifier + ":" + secret).getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    public <T> T wrap(Class<T> resourceInterface) {
        return (T) Proxy.newProxyInstance(resourceInterface.getClassLoader(), new Class<?>[]{resourceInterface},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(ClientResource.this, args);
                        }
                        return call(method, args == null || args.length == 0 ? null : args[0]);
                    }
                });
    }

    private Object call(Method method, Object body) {
        String verb = method.isAnnotationPresent(Get.class) ? "GET" : method.isAnnotationPresent(Post.class) ? "POST" : "PUT";
        String reply;
        int code;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(verb);
            connection.setRequestProperty("Accept", "application/json");
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            if (!"GET".equals(verb)) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                if (body != null) {
                    MAPPER.writeValue(out, body);
                }
                out.close();
            }
            code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            reply = in == null ? "" : read(in);
            connection.disconnect();
        } catch (IOException e) {
            throw new ResourceException(Status.CONNECTOR_ERROR_COMMUNICATION, e);
        }
        if (code >= 400) {
            throw new ResourceException(new Status(code), null);
        }
        if (method.getReturnType() == void.class || reply.trim().length() == 0) {
            return null;
        }
        try {
            return MAPPER.readValue(reply, TypeFactory.type(method.getGenericReturnType()));
        } catch (IOException e) {
            throw new ResourceException(new Status(422), e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[2048];
        int n;
        while ((n = in.read(data)) >= 0) {
            buffer.write(data, 0, n);
        }
        in.close();
        return new String(buffer.toByteArray(), "UTF-8");
    }
}
