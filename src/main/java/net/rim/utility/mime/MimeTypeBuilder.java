/*
 * Writes entries for one MIME type straight into MimeTypes' static tables; signatures are appended
 * in call order, and sniffMimeType returns the first one that matches.
 */
package net.rim.utility.mime;

import net.rim.utility.MimeSignature;

class MimeTypeBuilder {
	private String mimeType;

	public MimeTypeBuilder(String mimeType) {
		this.mimeType = mimeType;
	}

	public void addExtension(String extension) {
		MimeTypes.extensionToType.put(mimeType, extension);
		MimeTypes.mimeMap.addContentType(extension, mimeType);
	}

	public void addAlias(String alias) {
		MimeTypes.mimeMap.addContentType(alias, mimeType);
	}

	public void addSignature(byte[] signature) {
		MimeTypes.signatures.add(new MimeSignature(signature, mimeType));
	}
}
