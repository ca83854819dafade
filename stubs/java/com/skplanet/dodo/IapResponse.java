// Stand-in for T-Store's payment reply (the T-Store SDK is not served by any registry here).
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public class IapResponse {
	private final byte[] content;

	public IapResponse(byte[] content) {
		this.content = content;
	}

	public int getContentLength() {
		return content == null ? 0 : content.length;
	}

	public String getContentToString() {
		return content == null ? null : new String(content, StandardCharsets.UTF_8);
	}
}
