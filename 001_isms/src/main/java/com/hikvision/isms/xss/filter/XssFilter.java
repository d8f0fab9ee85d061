/*
 * Wraps a request so that parameter values read through getParameter, getParameterValues or
 * getParameterMap come back HTML-escaped by the OWASP encoder, while the wrapped request keeps its
 * raw values; "<b>" is read as "&lt;b&gt;". It works in two ways: as a plain servlet filter that
 * passes the wrapper down the chain, or as one step of a MultipleFilter run, where it stores the
 * wrapper through SecurityFilter.RequestProto() and returns true so the run goes on.
 */
package com.hikvision.isms.xss.filter;

import com.hikvision.isms.multifilter.MultipleFilter;
import com.hikvision.isms.multifilter.SecurityFilter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.owasp.encoder.Encode;

/**
 * XSS过滤器，请求参数经HTML转义后交给后续处理。
 */
public class XssFilter implements MultipleFilter {

    /**
     * 请求包装，参数值HTML转义
     */
    static class XssRequestWrapper extends HttpServletRequestWrapper {

        XssRequestWrapper(HttpServletRequest request) {
            super(request);
        }

        @Override
        public String getParameter(String name) {
            String value = super.getParameter(name);
            // A missing parameter stays null, so callers can still tell it apart from an empty
            // value.
            return value == null ? null : Encode.forHtml(value);
        }

        @Override
        public String[] getParameterValues(String name) {
            String[] values = super.getParameterValues(name);
            if (values == null) {
                return null;
            }
            // A fresh array is filled, leaving the wrapped request's array unchanged; {"<b>", "a"}
            // becomes {"&lt;b&gt;", "a"}.
            String[] escaped = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                escaped[i] = Encode.forHtml(values[i]);
            }
            return escaped;
        }

        @Override
        public Map<String, String[]> getParameterMap() {
            Map<String, String[]> escaped = new LinkedHashMap<>();
            // Each value goes through getParameterValues, so the map escapes exactly as the
            // single-name accessors do, and LinkedHashMap keeps the wrapped map's key order.
            for (String name : super.getParameterMap().keySet()) {
                escaped.put(name, getParameterValues(name));
            }
            return escaped;
        }
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // With a null chain nothing is forwarded and nothing is written to the response.
        if (chain != null) {
            chain.doFilter(new XssRequestWrapper((HttpServletRequest) request), response);
        }
    }

    @Override
    public boolean doFilter(ServletRequest request, ServletResponse response)
            throws IOException, ServletException {
        // The next steps of the MultipleFilter run can take the escaped request from here;
        // returning true lets them run.
        SecurityFilter.RequestProto().set(new XssRequestWrapper((HttpServletRequest) request));
        return true;
    }

    @Override
    public void destroy() {
    }
}
