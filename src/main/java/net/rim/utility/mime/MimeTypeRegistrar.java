/*
 * Binds one MIME type to extensions, aliases and leading-byte signatures by writing into the
 * shared static tables of MimeTypes.
 */
package net.rim.utility.mime;

/**
 * Register other MIME type names, and extensions.
 */
class MimeTypeRegistrar {

  private final String mimeType;

  public MimeTypeRegistrar(String mimeType) {
    this.mimeType = mimeType;
  }

  public void registerExtension(String extension) {
    // A later extension for this type replaces the earlier one here.
    MimeTypes.extensionByMimeType.put(mimeType, extension);
    MimeTypes.mimeTypeMap.addContentType(extension, mimeType);
  }

  public void registerAlias(String alias) {
    MimeTypes.mimeTypeMap.addContentType(alias, mimeType);
  }

  public void registerMagic(byte[] magic) {
    MimeTypes.magicSignatures.add(new net.rim.utility.Pair(magic, mimeType));
  }

}
