/*
 * Builds a spaces post request that uploads an image. The setters fill one MspItem inside an
 * MspPostRequest with caption, file name, type, capture time, keywords, image data and location,
 * and getBody returns that request. The item is created in the constructor, so every setter can
 * assume it exists.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.Data;
import com.live.schemas.mws._2006._10.spaces.MspItem;
import com.live.schemas.mws._2006._10.spaces.MspItemImage;
import com.live.schemas.mws._2006._10.spaces.MspLocationInfo;
import com.live.schemas.mws._2006._10.spaces.MspPostRequest;

import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.spaces.ImageType;
import net.rim.protocol.im.service.spaces.ImageUploadRequest;
import net.rim.protocol.im.service.spaces.SpacesNamespace;
import net.rim.protocol.im.service.soap.Timestamp2;
import net.rim.utility.buffer2.Source2;

class PhotoUploadRequest extends AbstractSoapMessage implements ImageUploadRequest {
	private final MspPostRequest request = new MspPostRequest();

	PhotoUploadRequest(MessageFactory factory) {
		super(factory);

		// start with an empty item typed as an image
		request.setItem(new MspItem());
		// Defaults the item type to IMAGE; a later setImageType call overwrites it.
		setImageType(ImageType.IMAGE);
	}

	public void setPlaceName(String place) {
		// Appends rather than replaces, so each call adds another keyword.
		request.getItem().getKeywords().add(place);
	}

	public void setCaption(String caption) {
		request.getItem().setCaption(caption);
	}

	/**
	 * Each call installs a new image, replacing any earlier one on the item. The new image's Data
	 * content list goes to addStreamAttachment together with the stream and its length.
	 */
	public void setContent(Source2 input, int length) {
		final MspItemImage image = new MspItemImage();
		image.setData(new Data());
		addStreamAttachment(input, length, image.getData().getContent());
		request.getItem().setImage(image);
	}

	public void setFilename(String filename) {
		request.getItem().setFilename(filename);
	}

	public void setImageType(ImageType type) {
		request.getItem().setItemType(type.getCode());
	}

	public void setPayload(Timestamp2 timestamp) {
		// newXMLGregorianCalendar parses the string from format2 and throws
		// IllegalArgumentException if it is not a valid XML Schema lexical value.
		final XMLGregorianCalendar when = SoapXmlUtils.getDatatypeFactory()
				.newXMLGregorianCalendar(timestamp.format2());
		request.getItem().setWhenTaken(when);
	}

	public void setPlaceAddress(String value) {
		// Appends to the location names, so repeated calls accumulate.
		getLocationInfo().getLocationName().add(value);
	}

	public void setAltitude(double val) {
		getLocationInfo().setAltitude(val);
	}

	public void setHeading(double val) {
		getLocationInfo().setHeading(val);
	}

	public void setLatitude(double val) {
		getLocationInfo().setLatitude(val);
	}

	public void setLongitude(double val) {
		getLocationInfo().setLongitude(val);
	}

	public ServiceDescriptor getIdentity() {
		return SpacesNamespace.getInstance();
	}

	public String getAction() {
		return SpacesNamespace.POST.getRequestAction();
	}

	protected MspPostRequest getBody() {
		return request;
	}

	protected QName getBodyName() {
		return SpacesNamespace.POST.getRequestName();
	}

	private final MspLocationInfo getLocationInfo() {
		// Created on first use and attached to the item. This lets the location setters run in any
		// order while all writing to one location object.
		MspLocationInfo result = request.getItem().getLocationInfo();
		if (result == null) {
			result = new MspLocationInfo();
			request.getItem().setLocationInfo(result);
		}
		return result;
	}
}
