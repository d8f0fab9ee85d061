/*
 * Drives TokenAuthFilter through mock servlet objects and checks that a request without a valid
 * Token header is refused with 403 and a JSON body carrying the configured failure code, while a
 * matching token or an ignored URL reaches the chain. The expected token comes from the
 * crypt.token system property, set before any test. Each run builds a new filter from the same
 * init parameters.
 */
package com.hikvision.isms.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class TokenAuthFilterTest {

    @BeforeAll
    static void acceptToken() {
        // Set before any filter is built; as the passing case shows, the header must carry this
        // value Base64-encoded.
        System.setProperty("crypt.token", "secret");
    }

    private static MockHttpServletResponse run(String uri, String token) throws Exception {
        MockFilterConfig config = new MockFilterConfig();
        // tokenAuthFailedCode is echoed as the code field of every refusal body, and
        // initNeedsFailedCode shows init fails without it.
        config.addInitParameter("tokenAuthFailedCode", "0x1");
        // The expected results show /app/login and /app/public/a.js skipping the check while
        // /app/login/x is still checked.
        config.addInitParameter("tokenAuthIgnoreUrl", "/login,/public/*");
        TokenAuthFilter filter = new TokenAuthFilter();
        filter.init(config);
        MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
        if (token != null) {
            request.addHeader("Token", token);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, response, chain);
        // Both branches tie the status to the chain: a refused request must never reach the next
        // filter, and a passed one must.
        if (response.getStatus() == 200) {
            assertNotNull(chain.getRequest());
        } else {
            assertNull(chain.getRequest());
        }
        return response;
    }

    @Test
    void refusesMissingWrongAndMalformedTokens() throws Exception {
        MockHttpServletResponse response = run("/app/data", null);
        assertEquals(403, response.getStatus());
        assertEquals("{\"msg\":\"Token is null! request forbidden!\",\"code\":\"0x1\"}", response.getContentAsString());

        // A well-formed Base64 token of the wrong text gets "Token Invalid", while "%%%" is not
        // Base64 at all and fails earlier with "Token Check Failure".
        String wrong = Base64.getEncoder().encodeToString("other".getBytes(StandardCharsets.UTF_8));
        assertEquals("{\"msg\":\"Token Invalid! request forbidden!\",\"code\":\"0x1\"}",
                run("/app/data", wrong).getContentAsString());
        assertEquals("{\"msg\":\"Token Check Failure! request forbidden!\",\"code\":\"0x1\"}",
                run("/app/data", "%%%").getContentAsString());
    }

    @Test
    void passesValidTokenAndIgnoredUrls() throws Exception {
        String token = Base64.getEncoder().encodeToString("secret".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, run("/app/data", token).getStatus());
        assertEquals(200, run("/app/public/a.js", null).getStatus());
        assertEquals(200, run("/app/login", null).getStatus());
        // Only the exact /login path is ignored, so a deeper path still needs a token.
        assertEquals(403, run("/app/login/x", null).getStatus());
    }

    @Test
    void initNeedsFailedCode() {
        // A config without tokenAuthFailedCode makes init throw ExceptionInInitializerError rather
        // than ServletException.
        assertThrows(ExceptionInInitializerError.class, () -> new TokenAuthFilter().init(new MockFilterConfig()));
    }
}
