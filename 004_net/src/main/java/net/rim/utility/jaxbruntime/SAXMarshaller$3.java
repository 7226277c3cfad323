package net.rim.utility.jaxbruntime;

import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

class SAXMarshaller$3 extends NamespacePrefixMapper {
   /**
    * The schema-instance namespace always gets "xsi"; other namespaces keep the suggested prefix.
    */
   public String getPreferredPrefix(String namespaceUri, String suggestion, boolean requirePrefix) {
      return namespaceUri.equals("http://www.w3.org/2001/XMLSchema-instance") ? "xsi" : suggestion;
   }
}
