/*
 * Runs SecurityFilter against a local HTTP stub of the bic service registry and checks its method
 * limits, its Referer and Origin white list, and its parameter escaping. The stub starts once for
 * the class, and ConfigLoader.bicCoreAddress is pointed at it, so every filter built in run()
 * queries it. Each run builds a new filter that also allows PUT, while GET and POST pass without
 * being listed.
 */
package com.hikvision.isms.multifilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.hikvision.isms.util.ConfigLoader;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class SecurityFilterTest {

    private static final String BIC_ANSWER = "{\"code\":\"0\",\"msg\":\"ok\",\"data\":{\"list\":["
            + "{\"address\":[{\"ip\":\"127.0.0.1\"}]},"
            + "{\"address\":[{\"domainName\":\"localhost\",\"ip\":\"10.0.0.2\",\"state\":\"enable\"},"
            + "{\"domainName\":\"off.example\",\"state\":\"disable\"}]}]}}";

    private static HttpServer bic;

    @BeforeAll
    static void startBic() throws Exception {
        // Port 0 lets the operating system pick a free port, which getAddress() reports when the
        // base address is built.
        bic = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bic.createContext("/bic/svrService/v1/serviceNodes/netdomains", exchange -> {
            byte[] body = BIC_ANSWER.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bic.start();
        // The stub answers only under /bic/svrService/v1/serviceNodes/netdomains, so this base
        // must end in /bic for the filter's query to reach it.
        ConfigLoader.bicCoreAddress = "http://127.0.0.1:" + bic.getAddress().getPort() + "/bic";
    }

    @AfterAll
    static void stopBic() {
        bic.stop(0);
    }

    private static MockFilterChain run(MockHttpServletRequest request, MockHttpServletResponse response)
            throws Exception {
        MockFilterConfig config = new MockFilterConfig();
        // allowMethod is given in lower case, yet the PUT request passes, so the test expects a
        // comparison that ignores case.
        config.addInitParameter("allowMethod", "put");
        SecurityFilter filter = new SecurityFilter();
        filter.init(config);
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, response, chain);
        return chain;
    }

    private static int status(String method, String header, String value) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(method, "/app/index.jsp");
        if (header != null) {
            request.addHeader(header, value);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        MockFilterChain chain = run(request, response);
        // A refused request must not reach the chain, and a request that passes must reach it.
        assertEquals(response.getStatus() == 200, chain.getRequest() != null);
        return response.getStatus();
    }

    @Test
    void limitsMethods() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        // DELETE is neither listed in allowMethod nor passed without listing, so it gets 405 with
        // the plain-text message below.
        assertNull(run(new MockHttpServletRequest("DELETE", "/app"), response).getRequest());
        assertEquals(405, response.getStatus());
        assertEquals("The specified HTTP method is not allowed for the requested resource.",
                response.getContentAsString());
        assertEquals(200, status("PUT", null, null));
        assertEquals(200, status("POST", null, null));
    }

    @Test
    void checksRefererAndOriginAgainstBicWhiteList() throws Exception {
        assertEquals(406, status("GET", "Referer", "http://evil.example/page"));
        // Port and path are ignored: only the Referer's host is compared with the list.
        assertEquals(200, status("GET", "Referer", "http://localhost:8080/page"));
        assertEquals(200, status("GET", "Referer", "http://127.0.0.1/"));
        assertEquals(406, status("GET", "Referer", "http://10.0.0.2/"));
        // An address marked disable is not white-listed.
        assertEquals(406, status("GET", "Referer", "http://off.example/"));
        assertEquals(406, status("GET", "Origin", "http://evil.example"));
        assertEquals(200, status("GET", "Origin", "http://localhost:8080"));
        // A request with neither header passes, so the check applies only when one is sent.
        assertEquals(200, status("GET", null, null));
    }

    @Test
    void refusesEveryRefererWhenBicIsDown() throws Exception {
        String address = ConfigLoader.bicCoreAddress;
        // The stub does not serve this path and answers 404, so the registry query fails; the
        // filter must then refuse every Referer rather than let it through.
        ConfigLoader.bicCoreAddress = address + "/missing";
        try {
            assertEquals(406, status("GET", "Referer", "http://unknown.example/"));
        } finally {
            // The field is static and shared by every test, so it is restored even when the
            // assertion fails.
            ConfigLoader.bicCoreAddress = address;
        }
    }

    @Test
    void escapesParameters() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app");
        request.addParameter("q", "<b>");
        MockFilterChain chain = run(request, new MockHttpServletResponse());
        assertNotNull(chain.getRequest());
        // The chain gets the escaping wrapper, so all three accessors return the escaped form.
        assertEquals("&lt;b&gt;", chain.getRequest().getParameter("q"));
        assertEquals("&lt;b&gt;", chain.getRequest().getParameterValues("q")[0]);
        assertEquals("&lt;b&gt;", chain.getRequest().getParameterMap().get("q")[0]);
    }
}
