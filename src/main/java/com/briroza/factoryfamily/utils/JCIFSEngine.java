/*
 * Builds the client side of an NTLM handshake with jcifs for Apache HttpClient. generateType1Msg
 * makes the opening negotiate message, and generateType3Msg turns the server's Base64 Type 2
 * challenge into the authenticate reply. Both return Base64 text, and no state is kept between the
 * two calls.
 */
package com.briroza.factoryfamily.utils;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

import java.io.IOException;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

/**
 * NTLM 消息，由 jcifs 生成（NTLMSchemeFactory 使用）
 */
public class JCIFSEngine implements NTLMEngine {

	public String generateType1Msg(String domain, String workstation) throws NTLMEngineException {
		Type1Message type1 = new Type1Message(Type1Message.getDefaultFlags(), domain, workstation);
		return Base64.encode(type1.toByteArray());
	}

	public String generateType3Msg(String username, String password, String domain, String workstation,
			String challenge) throws NTLMEngineException {
		Type2Message type2;
		try {
			// A challenge that jcifs cannot parse raises IOException, which is rethrown as
			// NTLMEngineException, the only checked type the interface allows.
			type2 = new Type2Message(Base64.decode(challenge));
		} catch (IOException e) {
			throw new NTLMEngineException("Invalid NTLM type 2 message", e);
		}
		Type3Message type3 = new Type3Message(type2, password, domain, username, workstation,
				Type3Message.getDefaultFlags(type2));
		return Base64.encode(type3.toByteArray());
	}
}
