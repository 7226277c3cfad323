/*
 * Creates this package's configuration objects and wraps them in JAXBElement instances named
 * ucpConfig, appConfig, samxml and application. The new* methods return fresh empty instances.
 * Each create* method pairs the given value with its element QName and declared class.
 */
package net.rim.protocol.bbsip.config;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

public class ObjectFactory2 {

	/**
	 * The namespace URI is empty, so each element name is unqualified.
	 */
	private static final QName UCP_CONFIG_NAME = new QName("", "ucpConfig");
	private static final QName APP_CONFIG_NAME = new QName("", "appConfig");
	private static final QName SAMXML_NAME = new QName("", "samxml");
	private static final QName APPLICATION_NAME = new QName("", "application");

	public UcpConfig newUcpConfig() {
		return new UcpConfig();
	}

	public SamXml newSamXml() {
		return new SamXml();
	}

	public AppConfig newAppConfig() {
		return new AppConfig();
	}

	public Application2 newApplication() {
		return new Application2();
	}

	public JAXBElement createUcpConfig(UcpConfig value) {
		return new JAXBElement(UCP_CONFIG_NAME, UcpConfig.class, null, value);
	}

	public JAXBElement createAppConfig(AppConfig value) {
		return new JAXBElement(APP_CONFIG_NAME, AppConfig.class, null, value);
	}

	public JAXBElement createSamXml(SamXml value) {
		return new JAXBElement(SAMXML_NAME, SamXml.class, null, value);
	}

	public JAXBElement createApplication(Application2 value) {
		return new JAXBElement(APPLICATION_NAME, Application2.class, null, value);
	}
}
