/*
 * Supplies NTLM authentication to Apache HttpClient: each newInstance call builds a fresh
 * NTLMScheme backed by a JCIFSEngine and ignores the params.
 */
package com.briroza.factoryfamily.utils;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

/**
 * NTLM SCHEME
 */
public class NTLMSchemeFactory implements AuthSchemeFactory {

    public NTLMSchemeFactory() {
        super();
    }

    public AuthScheme newInstance(final HttpParams params) {
        return new NTLMScheme(new JCIFSEngine());
    }



}
