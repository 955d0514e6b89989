/*
 * Splits a URL string with one regular expression into scheme, optional user id, host, port, full
 * path, last path segment, query and fragment, each kept as a string that is empty when absent.
 * The query is then cut into name/value pairs, kept in order for getQuery(name). A string that
 * does not match leaves every field at its empty default and isValidUrl false. A match counts as
 * valid only if scheme and host are non-empty and the host has a dot with text on both sides.
 */
package com.quavalio.android.manager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 주소를 파싱해서 객체를 사용할 수 있도록 유틸.
 */
public class UrlParser {
    private String url = "";
    private String scheme = "";
    private String id = "";
    private String host = "";
    private String port = "";
    private String path = "";
    private String lastPath = "";
    private String query = "";
    private String hash = "";
    private ArrayList<QueryString> queryList = new ArrayList<>();
    private boolean isValidUrl;

    public UrlParser(String url) {
        parse(url);
    }

    private void parse(String url) {
        Pattern pattern = Pattern.compile("^(\\w+):\\/\\/(?:(\\w+)@)?([^:\\/\\s\\?]*)(?::(\\d{0,5}))?[\\/]?((?:(?:\\/[^\\?\\s]+)*)?\\/([^#\\?\\s]*))?(?:\\?([^#\\s]*))?(?:#(\\w*))?$");
        Matcher matcher = pattern.matcher(url);
        if (matcher.matches()) {
            // The pattern has eight groups, so every groupCount check passes; optional groups that
            // took no part return null, which the checks below turn into "".
            this.url = matcher.group(0);
            scheme = matcher.groupCount() > 0 ? matcher.group(1) : "";
            id = matcher.groupCount() > 1 ? matcher.group(2) : "";
            host = matcher.groupCount() > 2 ? matcher.group(3) : "";
            port = matcher.groupCount() > 3 ? matcher.group(4) : "";
            path = matcher.groupCount() > 4 ? matcher.group(5) : "";
            lastPath = matcher.groupCount() > 5 ? matcher.group(6) : "";
            query = matcher.groupCount() > 6 ? matcher.group(7) : "";
            hash = matcher.groupCount() > 7 ? matcher.group(8) : "";

            id = id != null ? id : "";
            port = port != null ? port : "";
            path = path != null ? path : "";
            lastPath = lastPath != null ? lastPath : "";
            query = query != null ? query : "";
            hash = hash != null ? hash : "";

            if (!scheme.equals("") && !host.equals("") && Pattern.compile(".+\\..+").matcher(host).matches()) {
                isValidUrl = true;
            }

            if (!query.equals("")) {
                String queries[] = query.split("&");
                for (String q : queries) {
                    // Pieces without "=" are dropped, so "m" in "k=v&m" yields no pair; values are
                    // not URL-decoded.
                    if (q.contains("=")) {
                        // split drops trailing empties, so "a=" gives value "" and "a=b=c" keeps
                        // only "b"; "=v" gives an empty name.
                        String[] pair = q.split("=");
                        queryList.add(new QueryString(pair[0], pair.length > 1 ? pair[1] : ""));
                    }
                }
            }
        }
    }

    public String getUrl() {
        return url;
    }
    public String getScheme() {
        return scheme;
    }
    public String getId() {
        return id;
    }
    public String getHost() {
        return host;
    }
    public String getPort() {
        return port;
    }
    public String getPath() {
        return path;
    }
    public String getLastPath() {
        return lastPath;
    }
    public String getQuery() {
        return query;
    }
    public String getHash() {
        return hash;
    }
    public ArrayList<QueryString> getQueryList() {
        return queryList;
    }
    /**
     * Returns the first pair with that name, or "" when none matches, so a missing name and an
     * empty value look the same.
     */
    public String getQuery(String name) {
        String value = "";
        for (QueryString query : queryList) {
            if (query.name.equals(name)) {
                value = query.value;
                break;
            }
        }
        return value;
    }
    public boolean isValidUrl() {
        return isValidUrl;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    public static class QueryString {
        public String name = "";
        public String value = "";
        public QueryString(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
