/*
 * Exception that carries an X.509 certificate chain, a name and a position, and can render the
 * chain as text joined by a separator. getCertificateFields returns one certificate's six values
 * as an array. toString flattens every certificate through format into one string and logs the
 * chain length as it goes. Both read the same values in the same order: issuer, subject, notAfter,
 * notBefore, serial number and version.
 */
package net.rim.ippp.a.b.g.m.x.y.z.errors;

import java.security.cert.X509Certificate;

import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.a.b.g.m.x.y.z.errors.https.HttpsLog;

public class CertificateChainException extends Exception {

	private int position;
	private X509Certificate[] chain;
	private String name;
	private String separator=";";
	private String label;
	/**
	 * Size of the array that getCertificateFields returns; it matches the six values read there
	 * and in format.
	 */
	private final int fieldCount=6;



	public CertificateChainException (X509Certificate[] chain,String name,int position,String separator) {
		super();
		this.chain=chain;
		this.name=name;
		this.position=position;
		this.separator=separator;
	}
	
	public int getChainLength(){
		return chain.length;
	}
	
	public int getFieldCount(){
		return this.fieldCount;
	}

	/**
	 * Constructor which keeps the default separator.
	 */
	 public CertificateChainException(X509Certificate[] chain,String name,int position) {
		super();
		this.chain=chain;
		this.name=name;
		this.position=position;
	}

	
	public String getName(){
		return name;
	}
	
	public int getPosition(){
		return position;
	}
	
	/**
	 * Each of the six values is trimmed (null becomes empty) and followed by a separator, then one
	 * more separator is added. With ";" a record reads
	 * issuer;subject;notAfter;notBefore;serial;3;; which has seven separators.
	 */
	private String format(X509Certificate cert){
		String result;
		result=trimOrEmpty(cert.getIssuerDN().getName())+separator;
		result+=trimOrEmpty(cert.getSubjectDN().getName())+separator;
		result+=trimOrEmpty(cert.getNotAfter().toString())+separator;
		result+=trimOrEmpty(cert.getNotBefore().toString())+separator;
		result+=trimOrEmpty(cert.getSerialNumber().toString())+separator;
		result+=cert.getVersion()+separator;// int is not null
		result+=separator;// leave 1 empty at the end

		return result;
	}
	
	/**
	 * Returns null rather than throwing when index is outside the chain; for a two-certificate
	 * chain, index 2 or -1 gives null.
	 */
	public String[] getCertificateFields(int index){
		// check bounds
		if (index>=0 && index<chain.length){
			String[] result=new String[fieldCount];
			int i=0;
				result[i++]=trimOrEmpty(chain[index].getIssuerDN().getName());
				result[i++]=trimOrEmpty(chain[index].getSubjectDN().getName());
				result[i++]=trimOrEmpty(chain[index].getNotAfter().toString());
				result[i++]=trimOrEmpty(chain[index].getNotBefore().toString());
				result[i++]=trimOrEmpty(chain[index].getSerialNumber().toString());
				result[i++]=intToString(chain[index].getVersion());// int  is not nullable
			
			return result;
		}else{
			return null;
		}
	}
	
	private String intToString(int i){
		return ""+i;
	}
	
	private String trimOrEmpty(String s){
		if (s==null){
			return "";
		}else{
			return s.trim();
		}
	}
	
	@Override
	public String toString(){
		if (chain.length<=0){		
			//at least one certificate required
			return null;
		}else{
			String result="";
			for (int i=0;i<chain.length;i++){
				// Each record gets one more separator here, so every certificate ends in eight
				// separators and adjacent records stay apart.
				result+=format(chain[i])+separator;
				HttpsLog.log(ProxyLogger.getResource("EV_CERTIFICATE_CHAIN_LENGTH")+" = "+chain.length );
				
				
			}
			return result;
		}
	}
	
	
}

// eof
