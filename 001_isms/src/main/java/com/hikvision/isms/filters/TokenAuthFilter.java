/*
 * Rejects requests with HTTP 403 and a JSON body unless the path, with its first segment removed,
 * matches an ignore pattern, or the Token header decodes from Base64 and
 * Authentication.identifyCheck returns "0". init reads the failure code, the code logged when
 * writing the error body fails, and a comma-separated list of ignore patterns. A missing failure
 * code aborts initialisation. The two-argument doFilter runs the check with no chain and reports
 * failure by reading back a 403 status.
 */
package com.hikvision.isms.filters;

import com.hikvision.hik.crypt.Authentication;
import com.hikvision.isms.commons.io.IOUtils;
import com.hikvision.isms.commons.json.JsonUtils;
import com.hikvision.isms.commons.util.StringUtils;
import com.hikvision.isms.multifilter.MultipleFilter;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import log.HikLog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenAuthFilter implements MultipleFilter {

    /**
     * Put into the code field of every error body; init requires it.
     */
    private String failedCode = null;
    private String unknowExceptionCode = null;
    /**
     * Patterns tested with StringUtils.matches against the context-stripped path; filled only in
     * init.
     */
    private Set<String> ignoreUrls = new HashSet<>();
    private static final Logger logger = LoggerFactory.getLogger(TokenAuthFilter.class);

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        unknowExceptionCode = filterConfig.getInitParameter("unknowExceptionCode");
        failedCode = filterConfig.getInitParameter("tokenAuthFailedCode");
        if (StringUtils.isEmpty(failedCode)) {
            // ExceptionInInitializerError is an Error, so it propagates regardless of init's
            // declared ServletException.
            throw new ExceptionInInitializerError("tokenAuthFailedCode is null.");
        }

        String ignores = filterConfig.getInitParameter("tokenAuthIgnoreUrl");

        if (StringUtils.isNotEmpty(ignores)) {
            // Entries are used exactly as split, without trimming, so a space after a comma
            // becomes part of the pattern.
            ignoreUrls.addAll(Arrays.asList(ignores.split(",")));
        }
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;

        // For /app/api/list this yields /api/list, so ignore patterns are written without the
        // first path segment.
        String realRequestUrl = getRealRequestURI(request);
        if (!matchIgnoreUrl(realRequestUrl)) {
            String token = request.getHeader("Token");
            if (StringUtils.isEmpty(token)) {
                this.outErrorMessage("Token is null! request forbidden!", response);
                return;
            }
            try {
                // Base64.getDecoder().decode throws IllegalArgumentException on malformed input.
                // The catch below turns that, like any failure inside identifyCheck, into the
                // check-failure message.
                if (!"0".equals(Authentication.identifyCheck(Base64.getDecoder().decode(token), null))) {
                    this.outErrorMessage("Token Invalid! request forbidden!", response);
                    return;
                }
            } catch (Exception e) {
                this.outErrorMessage("Token Check Failure! request forbidden!", response);
                return;
            }
        }
        // Reached when the URL is ignored or the token passed; the chain is null when called
        // through the two-argument doFilter.
        if (chain != null) {
            chain.doFilter(req, response);
        }
    }

    protected boolean matchIgnoreUrl(String url) {
        for (String key : ignoreUrls) {
            // Any single matching pattern is enough, so the order of patterns in the parameter
            // does not matter.
            if (StringUtils.matches(url, key, false)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void destroy() {
    }

    /**
     * 是获取请求URL中Context以后的URI地址
     *
     * @param req 请求
     * @return 去掉第一段路径后的URI，无第二个'/'时返回完整URI
     */
    protected String getRealRequestURI(HttpServletRequest req) {
        // Searching from index 1 skips the leading slash, so the first segment is dropped. A
        // single-segment URI such as /login has no second slash and is returned whole.
        int startIndex = req.getRequestURI().indexOf('/', 1);
        if (startIndex != -1) {
            return req.getRequestURI().substring(startIndex);
        } else {
            return req.getRequestURI();
        }
    }

    protected void outErrorMessage(String message, ServletResponse response) {
        Writer writer = null;
        try {
            // The 403 is set before the body is written, and it is the status the two-argument
            // doFilter reads back.
            response.setContentType("text/json;charset=utf-8");
            ((HttpServletResponse) response).setStatus(HttpServletResponse.SC_FORBIDDEN);

            writer = response.getWriter();
            Map<String, String> result = new HashMap<>();
            result.put("code", this.failedCode);
            result.put("msg", message);
            writer.write(JsonUtils.toJsonString(result));
        } catch (IOException e) {
            logger.error(HikLog.toLog(this.unknowExceptionCode, e.getMessage()), e);
        } finally {
            // The writer is closed in every case, including when writing the body failed.
            IOUtils.closeQuietly(writer);
        }
    }

    @Override
    public boolean doFilter(ServletRequest request, ServletResponse response)
            throws IOException, ServletException {
        doFilter(request, response, null);
        return ((HttpServletResponse) response).getStatus() != HttpServletResponse.SC_FORBIDDEN;
    }

}
