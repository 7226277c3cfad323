package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1.AsnException;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1.DerDecoder;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1.ObjectIdentifier;
import net.rim.shared.service.admin.AdminService;
import net.rim.utility.formatting.MoreEncoding;
import net.rim.utility.formatting.TLEUtilities;
import net.rim.web.utilities.base64.Base64;

/**
 * Contains the signing request that is sent to the server.
 */
public class CertificateRequest
{
    /*
     * A request is stored as TLE fields inside a sequence tagged TAG_NAME:
     * name, key size, public key, challenge, attributes, serial number,
     * domain, friendly name and validity.
     * 
     * The challenge and attributes fields carry a flag byte before their
     * values. FLAG_DEFAULT marks a stored default value; when such a value no
     * longer matches the current one it is written back as FLAG_ON.
     */

    public static final byte TAG_NAME        = 1;
    /**
     * Shares the value 1 with TAG_NAME, so a switch cannot list both and tag 1 is always handled
     * as TAG_NAME. At top level tag 1 wraps the whole sequence; inside the sequence it tags the
     * name.
     */
    public static final byte TAG_VERSION     = 1;  // SAME AS ABOVE
    public static final byte TAG_PUBLIC_KEY  = 2;
    public static final byte TAG_CHALLENGE   = 3;
    public static final byte TAG_ATTRIBUTES  = 4;
    public static final byte TAG_KEY_SIZE    = 5;

    public static final byte TAG_SERIAL      = 6;
    public static final byte TAG_DOMAIN      = 7;
    public static final byte TAG_FRIENDLY_NAME = 8;

    public static final byte TAG_VALIDITY    = 9;


    /**
     * No assignment in this class sets FLAG_OFF, but a stored flag of that value can be written
     * back as read.
     */
    public static final byte FLAG_OFF = 0;
    public static final byte FLAG_ON = 1;
    public static final byte FLAG_DEFAULT = 2;

    /** Header for the PEM encoded representation of a certificate request. */
    public static final String PEM_BEGIN_MARKER = "-----BEGIN NEW CERTIFICATE REQUEST-----\r\n";

    /** Footer for the PEM encoded representation of a certificate request. */
    public static final String PEM_END_MARKER = "-----END NEW CERTIFICATE REQUEST-----\r\n";

    /* These OIDs are in common use in certificate subject or issuer fields. */
    public static final ObjectIdentifier OID_COMMON_NAME = new ObjectIdentifier("2.5.4.3");
    public static final ObjectIdentifier OID_ORGANIZATION = new ObjectIdentifier("2.5.4.10");
    /* E-mail address attribute. */
    public static final ObjectIdentifier OID_EMAIL = new ObjectIdentifier("1.2.840.113549.1.9.1");

    private String name;
    private byte[] publicKey;
    private List attributes;
    private byte[] challenge;
    private String emailAddress;
    private int keySize;

    private String serialNumber;

    private byte challengeType;
    private byte attributesType;

    private String domainName;
    private String friendlyName;
    private int validityDays;

    /**
     * Parses a byte array to initialize a CertificateRequest.
     * 
     * @param byteRecord The bytes to parse.
     * @throws IOException Thrown if the byte array doesn't represent a
     *             CertificateRequest.
     */
    public CertificateRequest(byte[] byteRecord) throws IOException
    {
        // initialize must run first. Parsing appends attributes to the list it creates, and fields
        // absent from the record keep these starting values.
        initialize();
        parseBytes(byteRecord);
    }

    /**
     * Creates a new CertificateRequest object with the specified profile name.
     * 
     * @param name the profile name.
     */
    public CertificateRequest(String name)
    {
        initialize();
        // The key size stays 0, so writeTo rejects this request until setKeySize is given a
        // positive value.
        this.name = name;
    }

    /**
     * Creates a new CertificateRequest object with the specified fields. This
     * is used when creating a new request.
     * 
     * @param name the profile name.
     * @param publicKey the public key
     * @param attributes the collection
     * @param challenge the challenge bytes
     * @param userEmail the e-mail address to sign the certificate for
     * @param keySize is the key size
     */
    public CertificateRequest(String name, byte publicKey[], List attributes, byte challenge[], String userEmail, int keySize)
    {
        initialize();
        this.keySize = keySize;
        this.name = name;
        // The arrays and the list are kept by reference, not copied, so later changes by the
        // caller show up in this request.
        this.publicKey = publicKey;
        this.attributes = attributes;
        this.challenge = challenge;
        this.emailAddress = userEmail;
    }

    /**
     * Initializes the class.
     */
    private void initialize()
    {
        keySize = 0;
        name = null;
        publicKey = null;
        // An empty list rather than null, because readField calls size() on it without a null
        // check.
        attributes = new ArrayList();
        challenge = null;
        emailAddress = null;
        serialNumber = null;

        // New requests start with FLAG_ON; only a parsed record can set another flag.
        attributesType = FLAG_ON;
        challengeType = FLAG_ON;

        // The validity stays -1 until it is set or read from a record.

        domainName = null;
        friendlyName = null;
        validityDays = -1;
    }

    public void setEmailAddress(String emailAddress)
    {
        this.emailAddress = emailAddress;
    }
    
    /**
     * Set serial-number.
     * @param serialNumber
     */
    public void setSerialNumber(String serialNumber){
        // Same field as setSerial.
        this.serialNumber = serialNumber;
    }
    
    /**
     * Get serial-number
     * @return the serial number
     */
    public String getSerialNumber(){
        return this.serialNumber;
    }

    public void setChallenge(byte[] challenge)
    {
        this.challenge = challenge;
    }
    
    public byte[] getChallenge()
    {
        // Returns the stored array itself, not a copy.
        return this.challenge;
    }

    public void setAttributes(List attributesList)
    {
        // writeTo writes a null list as an empty attributes field.
        this.attributes = attributesList;
    }

    /**
     * Sets the challenge type to <code>FLAG_ON</code>.
     */
    public void resetChallengeType()
    {
        this.challengeType = FLAG_ON;
    }

    /**
     * Sets the attributes' flag to <code>FLAG_ON</code>.
     */
    public void resetAttributesType()
    {
        this.attributesType = FLAG_ON;
    }

    /**
     * Sets the key size for the certificate request.
     * 
     * @param keySize The length of the key of the certificate request to set.
     */
    public void setKeySize(int keySize)
    {
        this.keySize = keySize;
    }

    /**
     * Returns the e-mail address of the user associated with the certificate
     * request.
     * 
     * @return The e-mail for a certificate request.
     */
    public String getEmailAddress()
    {
        return emailAddress;
    }

    /**
     * Returns the serial number of this certificate request.
     * 
     * @return The serial number for the certificate request.
     */
    public String getSerial()
    {
        return serialNumber;
    }

    /**
     * Same field as setSerialNumber.
     */
    public void setSerial(String value)
    {
        serialNumber = value;
    }

    /**
     * Returns the public key for this certificate request.
     * 
     * @return The public key for the certificate request.
     */
    public byte[] getPublicKey()
    {
        // Returns the stored array itself, not a copy.
        return publicKey;
    }

    /**
     * Returns the name of this request.
     * 
     * @return The name of the certificate request.
     */
    public String getName()
    {
        return name;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public void setDomainName(String domainName)
    {
        this.domainName = domainName;
    }

    public void setFriendlyName(String friendlyName)
    {
        this.friendlyName = friendlyName;
    }

    public int getValidityDays()
    {
        return validityDays;
    }

    public void setValidityDays(int days)
    {
        // writeTo stores every value of 0 or less as 0.
        validityDays = days;
    }

    /**
     * Returns whether the challenge type for the certificate request is
     * <code>FLAG_ON</code>.
     * 
     * @return <code>true</code> if the challenge type for the certificate
     *         request is <code>FLAG_ON</code>; <code>false</code>
     *         otherwise.
     */
    public boolean isChallengeTypeDefault()
    {
        return challengeType == FLAG_ON;
    }

    /**
     * Returns whether the attributes type for the certificate request is
     * <code>FLAG_ON</code>.
     * 
     * @return <code>true</code> if the attributes type for the certificate
     *         request is <code>FLAG_ON</code>; <code>false</code>
     *         otherwise.
     */
    public boolean isAttributesTypeDefault()
    {
        return attributesType == FLAG_ON;
    }

    /**
     * Returns <code>true</code> if the specified <code>challenge</code>
     * matches the current challenge for the certificate request; returns
     * <code>false</code> otherwise.
     * 
     * @param challenge The byte array containing the challenge information.
     * @return <code>true</code> if <code>challenge</code> matches the current
     *         challenge for the certificate request; returns <code>false</code>
     *         otherwise.
     */
    public boolean matchesChallenge(byte challenge[])
    {
        // Two null challenges do not match.
        if (challenge == null || this.challenge == null)
        {
            return false;
        }

        if (Arrays.equals(challenge, this.challenge))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns <code>true</code> if the specified <code>attribute</code>
     * matches the current attribute for the certificate request; returns
     * <code>false</code> otherwise.
     * 
     * @param attribute The byte array containing the attribute information.
     * @return <code>true</code> if <code>attribute</code> matches the current
     *         attribute for the certificate request; returns
     *         <code>false</code> otherwise.
     */
    public boolean matchesAttributes(List attribute)
    {
        // Order matters: values are compared position by position, and a null entry on either side
        // means no match. Two empty lists match.
        if (attribute.size() != attributes.size())
        {
            return false;
        }

        int index = 0;
        for (Iterator i = attribute.iterator(); i.hasNext();)
        {
            byte[] array = (byte[]) i.next();
            byte[] comp = (byte[]) attributes.get(index);
            if ((array != null) && (comp != null))
            {
                if (!Arrays.equals(array, comp))
                {
                    return false;
                }
                else
                {
                    index++;
                }
            }
            else
            {
                return false;
            }

        }
        return true;
    }

    /**
     * Loads a PEM encoded pkcs10 certificate request. The request must use the
     * PEM_BEGIN_MARKER and PEM_END_MARKER as the prefix and postfix.
     * 
     * @param pem the PEM encoded certificate request.
     */
    public void loadPem(String pem)
    {
        // null leaves the request unchanged.
        if (pem == null)
        {
            return;
        }

        // The body is the text between the two markers. Both must appear, with the end marker
        // after the begin marker.
        int offset = pem.indexOf(PEM_BEGIN_MARKER, 0) + PEM_BEGIN_MARKER.length();
        String certificateRequest = pem.substring(offset, pem.indexOf(PEM_END_MARKER, offset));

        byte[] encoding = Base64.decode(certificateRequest.toCharArray());
        ByteArrayInputStream bais = new ByteArrayInputStream(encoding);
        DataInputStream dis = new DataInputStream(bais);

        try
        {
            DerDecoder derDecoder = new DerDecoder(dis);
            DerDecoder cert = derDecoder.readSequence();
            // Following PKCS#10, the outer sequence holds the request info, the signature
            // algorithm and the signature. Only the request info is read.
            DerDecoder tbsCert = cert.readSequence();
            /*
             * Skip version number.
             */
            tbsCert.readInteger();
            DerDecoder tbsSubject = tbsCert.readSequence();
            // Only the first attribute of each subject set is examined, and at most three sets are
            // read, in the order common name, organization, e-mail. An e-mail in any other
            // position is not picked up.
            DerDecoder subjectSequence = tbsSubject.readSet().readSequence();
            ObjectIdentifier attributeType = subjectSequence.readObjectIdentifier();
            if (attributeType.equals(OID_COMMON_NAME))
            {
                /* If the common name is present, look for an organization. */
                subjectSequence = tbsSubject.readSet().readSequence();
                attributeType = subjectSequence.readObjectIdentifier();
                if (attributeType.equals(OID_ORGANIZATION))
                {
                    /* An email may follow the organization. */
                    subjectSequence = tbsSubject.readSet().readSequence();
                    attributeType = subjectSequence.readObjectIdentifier();
                    if (attributeType.equals(OID_EMAIL))
                    {
                        emailAddress = subjectSequence.readIA5String();
                    }
                }
                else if (attributeType.equals(OID_EMAIL))
                {
                    /* If there is no org, this may be the email. */
                    emailAddress = subjectSequence.readIA5String();
                }
            }
            else if (attributeType.equals(OID_ORGANIZATION))
            {
                /* If there is no common name, look for the email. */
                subjectSequence = tbsSubject.readSet().readSequence();
                attributeType = subjectSequence.readObjectIdentifier();
                if (attributeType.equals(OID_EMAIL))
                {
                    emailAddress = subjectSequence.readIA5String();
                }
            }
            else if (attributeType.equals(OID_EMAIL))
            {
                /* There is no common name or org, may be the email. */
                emailAddress = subjectSequence.readIA5String();
            }
            // The sequence after the subject is the subject public key info.
            DerDecoder spki = tbsCert.readSequence();
            /* Skip the algorithm ID. */
            spki.readSequence();
            publicKey = spki.readBitString().toByteArray();
        }
        catch (AsnException e)
        {
            // Decoding failures return quietly. Values set before the failure, such as the e-mail
            // address, are kept.
            return;
        }
        catch (IOException ex)
        {
            return;
        }
    }

    /**
     * Parses a stored record into the fields of this request.
     */
    public void parseBytes(byte[] testBytes) throws IOException
    {
        if (testBytes == null)
        {
            return;
        }

        ByteArrayInputStream storeBytesStream = new ByteArrayInputStream(testBytes);
        copyFields(new DataInputStream(storeBytesStream), null);
    }

    /**
     * Saves this request on the admin service. If a record is already stored
     * there, it is rewritten with the values of this request and any fields
     * that are not parsed are kept.
     * 
     * @throws IOException
     */
    public void saveToAdmin() throws IOException
    {
        // Nothing is saved, and no error is raised, when no admin service is available.
        final AdminService adminService = (AdminService) (IPProxyServiceApplication.getServiceBroker())
                .acquireService("Admin");
        if (adminService != null)
        {

            // Requests are stored on the admin service under the e-mail
            // address.
            byte blobData[] = adminService.getBlob(this.emailAddress);

            ByteArrayOutputStream storeBytesStream = new ByteArrayOutputStream();
            DataOutputStream storeBytes = new DataOutputStream(storeBytesStream);

            if (blobData != null)
            {
                ByteArrayInputStream storeBytesInputStream = new ByteArrayInputStream(blobData);
                // An existing record is merged: its request sequence is rewritten with this
                // request's values and its other fields are copied through.
                copyFields(new DataInputStream(storeBytesInputStream), storeBytes);
            }
            else
            {
                // A new record must meet writeTo's rules: a non-empty name and a positive key
                // size.
                writeTo(storeBytes);
            }

            adminService.saveBlob(this.emailAddress, storeBytesStream.toByteArray());
        }
    }

    /**
     * Writes the data a store bytes format to the data output stream provided.
     * 
     * @param storeBytes The DataOutputStream to write to.
     * 
     * @throws IOException
     */
    public void writeTo(DataOutputStream storeBytes) throws IOException
    {
        // The name and key size are required.
        if (this.name != null && this.name.length() > 0 && this.keySize > 0)
        {
            // Create a temporary store just for our "main" information
            ByteArrayOutputStream storeBytesSequenceStream = new ByteArrayOutputStream();
            DataOutputStream storeBytesSequence = new DataOutputStream(storeBytesSequenceStream);

            // Name
            TLEUtilities.writeTaggedBytes(storeBytesSequence, TAG_NAME, this.name.getBytes("UTF-8"), 0);

            // Key Size
            TLEUtilities.writeTaggedCompressed(storeBytesSequence, TAG_KEY_SIZE, keySize);

            // Public key
            if (this.publicKey != null && this.publicKey.length > 0)
            {
                TLEUtilities.writeTaggedBytes(storeBytesSequence, TAG_PUBLIC_KEY, this.publicKey, 0);
            }
            else
            {
                // An empty field is the tag followed by a zero length byte; readers treat
                // fragmentLen 0 as no value.
                storeBytesSequence.write(TAG_PUBLIC_KEY);
                storeBytesSequence.write(0);
            }

            // Challenge
            if (challenge != null && challenge.length > 0)
            {
                // The challenge is always flagged FLAG_ON here, whatever challengeType holds.
                TLEUtilities.writePrefixedBytes(storeBytesSequence, TAG_CHALLENGE, challenge, FLAG_ON, 0);
            }
            else
            {
                storeBytesSequence.write(TAG_CHALLENGE);
                storeBytesSequence.write(0);
            }

            // Attributes
            if (attributes != null && attributes.size() > 0)
            {
                int len = 0;

                ByteArrayOutputStream storeBytesAttributesStream = new ByteArrayOutputStream();

                // Need to write out the attributes type
                storeBytesAttributesStream.write(FLAG_ON);
                // One null or empty entry discards every value, and then no attributes field is
                // written at all. An empty list, by contrast, gets a zero-length field.
                for (int i = 0; i < attributes.size(); i++)
                {
                    if (attributes.get(i) != null && ((byte[]) attributes.get(i)).length > 0)
                    {
                        storeBytesAttributesStream.write(MoreEncoding.getCompressedInt(((byte[]) attributes.get(i)).length));
                        storeBytesAttributesStream.write(((byte[]) attributes.get(i)));
                    }
                    else
                    {
                        storeBytesAttributesStream.reset();
                        break;
                    }
                }
                len = storeBytesAttributesStream.size();

                if (len > 0)
                {
                    storeBytesAttributesStream.flush();
                    TLEUtilities.writeTaggedBytes(storeBytesSequence, TAG_ATTRIBUTES, storeBytesAttributesStream.toByteArray(), 0);
                }
            }
            else
            {
                storeBytesSequence.write(TAG_ATTRIBUTES);
                storeBytesSequence.write(0);
            }

            // Now write out the serial number.
            if (serialNumber != null && serialNumber.length() > 0)
            {
                // Characters outside US-ASCII are replaced when String.getBytes encodes them, so
                // the serial read back may differ from the one set.
                TLEUtilities.writeTaggedBytes(storeBytesSequence, TAG_SERIAL, serialNumber.getBytes("US-ASCII"), 0);
            }
            else
            {
                storeBytesSequence.write(TAG_SERIAL);
                storeBytesSequence.write(0);
            }

            // Write the domain name information.
            if (domainName != null && domainName.length() > 0)
            {
                // Same US-ASCII replacement as the serial number.
                TLEUtilities.writeTaggedBytes(storeBytesSequence, TAG_DOMAIN, domainName.getBytes("US-ASCII"), 0);
            }
            else
            {
                storeBytesSequence.write(TAG_DOMAIN);
                storeBytesSequence.write(0);
            }

            if (friendlyName != null && friendlyName.length() > 0)
            {
                TLEUtilities.writeTaggedBytes(storeBytesSequence, TAG_FRIENDLY_NAME, this.friendlyName.getBytes("UTF-8"), 0);
            }
            else
            {
                storeBytesSequence.write(TAG_FRIENDLY_NAME);
                storeBytesSequence.write(0);
            }

            // A non-positive validity, including the initial -1, is stored as 0.
            if (validityDays > 0)
            {
                TLEUtilities.writeTaggedCompressed(storeBytesSequence, TAG_VALIDITY, validityDays);
            }
            else
            {
                TLEUtilities.writeTaggedCompressed(storeBytesSequence, TAG_VALIDITY, 0);
            }

            // Record the sequence code
            if (storeBytesSequence.size() > 0)
            {
                // Wrap the whole sequence in a name tag.
                storeBytesSequence.flush();
                // The tag-1 wrapper is what copyFields recognises when the record is read back.
                TLEUtilities.writeTaggedBytes(storeBytes, TAG_NAME, storeBytesSequenceStream.toByteArray(), 0);
            }
        }
        else
        {
            // A missing name or a key size of 0 or less fails with an IOException that has no
            // message, and nothing is written.
            throw new IOException();
        }
    }

    /**
     * Returns the UTF-8 encoded String that is stored in the given DataInputStream.
     * 
     * @param storeBytes the data stream
     * @param len the length of the string
     * @return the UTF-8 string that is encoded in the data stream.
     * @throws IOException
     */
    protected String readStringField(DataInputStream storeBytes, int len) throws IOException
    {
        if (len > 0)
        {
            storeBytes.mark(len);
            // The field must start with the byte 1. Otherwise the stream is put back and an empty
            // string is returned.
            if (storeBytes.readByte() != 1)
            {
                // Structure does not match what we expected
                storeBytes.reset();
                return new String("");
            }
            byte[] tstring = new byte[TLEUtilities.readCompressedInt(storeBytes)];
            storeBytes.read(tstring);

            String string = new String(tstring, "UTF-8");
            // Resetting to the mark means reading the string consumes no bytes from the caller's
            // point of view.
            storeBytes.reset();
            return string;
        }

        return new String("");
    }

    /**
     * Reads the fields of a request sequence. Without an output stream the
     * values are read into this request; otherwise the fields are written to
     * the output stream with the values of this request.
     */
    protected void readField(DataInputStream storeBytes, DataOutputStream outputStream, int len) throws IOException
    {
        if (len > 0)
        {
            // Only continue in the case that we should have some data to read.
            storeBytes.mark(len);

            int dataRemaining = len;

            // No field of this request is assigned in write mode; only read mode loads values into
            // it.
            boolean dataReading = false;
            int fragmentLen = 0, totalLen = 0;
            byte type = -1;

            if (outputStream == null)
            {
                dataReading = true;
            }

            byte[] data = null;

            // Fields that older records may lack
            boolean off_domainWritten = false;
            boolean off_friendlyNameWritten = false;
            boolean off_validityWritten = false;

            // Fields are rewritten in the order they are stored, not in the order writeTo uses.
            while (dataRemaining > 0)
            { // Start reading
                // fragment.
                type = storeBytes.readByte();
                fragmentLen = TLEUtilities.readCompressedInt(storeBytes);

                // Each field's full encoded size is charged against the sequence length here,
                // before its body is handled.
                dataRemaining -= TLEUtilities.encodedSize(fragmentLen, 0);

                switch (type)
                {
                    case TAG_NAME:

                        // A zero-length stored name leaves the current name unchanged in read
                        // mode.
                        if (fragmentLen > 0)
                        {
                            if (!dataReading)
                            {
                                storeBytes.skipBytes(fragmentLen);
                            }
                            else
                            {
                                byte[] commonNameArray = new byte[fragmentLen];
                                storeBytes.readFully(commonNameArray);
                                name = new String(commonNameArray, "UTF-8");
                            }
                        }

                        // When writing, the current name replaces the stored
                        // one.
                        if (!dataReading)
                        {
                            if (name != null && name.length() > 0)
                            {
                                TLEUtilities.writeTaggedBytes(outputStream, type, name.getBytes("UTF-8"), 0);
                            }
                            else
                            {
                                // Write out a zero length field
                                outputStream.write(type);
                                outputStream.write(0);
                            }
                        }
                        break;
                    case TAG_PUBLIC_KEY:

                        if (fragmentLen > 0)
                        {
                            if (!dataReading)
                            {
                                storeBytes.skipBytes(fragmentLen);
                            }
                            else
                            {
                                this.publicKey = new byte[fragmentLen];
                                storeBytes.readFully(this.publicKey);

                            }
                        }

                        if (!dataReading)
                        {
                            if (publicKey != null && publicKey.length > 0)
                            {
                                TLEUtilities.writeTaggedBytes(outputStream, type, this.publicKey, 0);
                            }
                            else
                            {
                                outputStream.write(type);
                                outputStream.write(0);
                            }
                        }
                        break;
                    case TAG_CHALLENGE:

                        // Stays FLAG_ON when the stored field is empty, so an empty stored
                        // challenge never carries FLAG_DEFAULT forward.
                        byte flagType = FLAG_ON;

                        // The value is preceded by its flag byte.
                        if (fragmentLen > 0)
                        {
                            // fragmentLen counts the flag byte, so the value is one byte shorter.
                            // A 3-byte field holds the flag and a 2-byte challenge.
                            data = new byte[fragmentLen - 1];
                            flagType = storeBytes.readByte();

                            // The bytes are read in both modes. Write mode needs them to compare
                            // against the current challenge and to move past the field.
                            storeBytes.readFully(data);

                            if (dataReading)
                            {
                                this.challengeType = flagType;
                                this.challenge = data;
                            }
                        }

                        if (!dataReading)
                        {
                            if (challenge != null && challenge.length > 0)
                            {

                                // A default that no longer matches the
                                // current challenge becomes FLAG_ON.
                                if (flagType == FLAG_DEFAULT)
                                {
                                    if (!Arrays.equals(data, this.challenge))
                                    {
                                        flagType = FLAG_ON;
                                    }
                                }

                                // Only the flag comes from the stored field; the value written is
                                // always the current challenge.
                                TLEUtilities.writePrefixedBytes(outputStream, type, this.challenge, flagType, 0);
                            }
                            else
                            {
                                // An empty current challenge drops the stored flag together with
                                // the value.
                                outputStream.write(type);
                                outputStream.write(0);
                            }
                        }
                        break;
                    case TAG_ATTRIBUTES:
                        // If there is no stored flag byte, the field is written with FLAG_ON.
                        byte flagValue = FLAG_ON;

                        ByteArrayOutputStream storeBytesAttributesStream = new ByteArrayOutputStream();

                        if (fragmentLen > 0)
                        {
                            // Without attributes of our own, skip the stored ones.
                            if (!dataReading && this.attributes.size() <= 0)
                            {
                                storeBytes.skipBytes(fragmentLen);

                                // Set this to 0 length
                                outputStream.write(type);
                                outputStream.write(0);
                                // continue moves on to the next field of the while loop. This is
                                // correct because dataRemaining was already reduced for this field
                                // before the switch.
                                continue;
                            }
                            flagValue = storeBytes.readByte();
                            // From here fragmentLen counts only the length-prefixed values after
                            // the flag byte.
                            fragmentLen--;
                        }
                        else if (this.attributes.size() <= 0 && !dataReading)
                        {
                            // We have no default fields and the ones on disk are
                            // zero length as well.
                            outputStream.write(type);
                            outputStream.write(0);
                            continue;
                        }

                        int index = 0;
                        int numValues = 0;

                        while (fragmentLen > 0)
                        {
                            int valueSize = TLEUtilities.readCompressedInt(storeBytes);

                            byte[] values = TLEUtilities.readBytes(storeBytes, valueSize);
                            // Attribute values carry a length prefix but no tag byte, so one is
                            // taken off encodedSize, which elsewhere sizes whole tagged fields
                            // including their tag.
                            fragmentLen -= (TLEUtilities.encodedSize(valueSize, 0) - 1);

                            if (!dataReading)
                            {
                                // More stored values than current ones means the stored set cannot
                                // be the default, so the flag becomes FLAG_ON and comparing stops.
                                if (this.attributes.size() == index)
                                {
                                    flagValue = FLAG_ON;
                                    break;
                                }
                                else
                                {

                                    if (this.attributes.get(index) == null)
                                    {
                                        storeBytesAttributesStream.reset();
                                        break;
                                    }
                                    else
                                    {

                                        // A default that no longer matches
                                        // becomes FLAG_ON.
                                        if ((flagValue == FLAG_DEFAULT) && !Arrays.equals(values, (byte[]) this.attributes.get(index)))
                                        {
                                            flagValue = FLAG_ON;
                                        }

                                    }
                                    // numValues counts stored values that were compared against a
                                    // current one. If it ends below the current list size, the
                                    // current list has extra values.
                                    numValues++;
                                }
                            }
                            else
                            {
                                // Read mode takes the flag of the stored field and appends to the
                                // current list, which only initialize empties. Parsing into a
                                // request that already holds attributes adds to them.
                                this.attributesType = flagValue;
                                this.attributes.add(values);
                            }
                            index++;
                        }

                        if (!dataReading)
                        {
                            // Extra current values also rule out keeping a stored FLAG_DEFAULT.
                            if (numValues < this.attributes.size())
                            {
                                flagValue = FLAG_ON;
                            }

                            // The body is always rebuilt from the current list, so stored values
                            // only decide the flag. For example, current values of 6 and 3 bytes
                            // give two length prefixes and 9 value bytes, written after the flag
                            // byte.
                            for (int i = 0; i < this.attributes.size(); i++)
                            {
                                storeBytesAttributesStream.write(MoreEncoding.getCompressedInt(((byte[]) this.attributes.get(i)).length));
                                storeBytesAttributesStream.write(((byte[]) this.attributes.get(i)));
                            }

                            if (storeBytesAttributesStream.size() > 0)
                            {
                                storeBytesAttributesStream.flush();
                                TLEUtilities.writePrefixedBytes(outputStream, TAG_ATTRIBUTES, storeBytesAttributesStream.toByteArray(), flagValue, 0);
                            }
                        }
                        break;

                    case TAG_KEY_SIZE:
                        if (fragmentLen > 0)
                        {
                            // The value is read in both modes so the stream moves past it.
                            int tempKeySize = TLEUtilities.readCompressedInt(storeBytes);
                            if (dataReading)
                            {
                                this.keySize = tempKeySize;
                            }
                        }

                        if (!dataReading)
                        {
                            // A key size of 0 or less is stored as 0.
                            if (keySize > 0)
                            {
                                TLEUtilities.writeTaggedCompressed(outputStream, type, this.keySize);
                            }
                            else
                            {
                                TLEUtilities.writeTaggedCompressed(outputStream, type, 0);
                            }
                        }
                        break;
                    case TAG_SERIAL:
                        if (fragmentLen > 0)
                        {
                            if (!dataReading)
                            {

                                // The current serial number is written instead.
                                storeBytes.skipBytes(fragmentLen);

                            }
                            else
                            {
                                byte[] serialNumberArray = new byte[fragmentLen];
                                storeBytes.readFully(serialNumberArray);
                                this.serialNumber = new String(serialNumberArray, "US-ASCII");
                            }
                        }

                        if (!dataReading)
                        {
                            if (this.serialNumber != null && this.serialNumber.length() > 0)
                            {
                                TLEUtilities.writeTaggedBytes(outputStream, type, this.serialNumber.getBytes("US-ASCII"), 0);
                            }
                            else
                            {
                                // Write out a zero length field.
                                outputStream.write(type);
                                outputStream.write(0);
                            }

                        }

                        break;
                    case TAG_DOMAIN:
                        if (fragmentLen > 0)
                        {
                            if (!dataReading)
                            {
                                storeBytes.skipBytes(fragmentLen);
                            }
                            else
                            {
                                byte data_c[] = new byte[fragmentLen];
                                storeBytes.readFully(data_c);
                                domainName = new String(data_c, "US-ASCII");
                            }
                        }

                        if (!dataReading)
                        {
                            if (domainName != null && domainName.length() > 0)
                            {
                                TLEUtilities.writeTaggedBytes(outputStream, type, this.domainName.getBytes("US-ASCII"), 0);
                            }
                            else
                            {
                                outputStream.write(type);
                                outputStream.write(0);
                            }
                            off_domainWritten = true;
                        }
                        break;
                    case TAG_FRIENDLY_NAME:
                        if (fragmentLen > 0)
                        {
                            if (!dataReading)
                            {
                                storeBytes.skipBytes(fragmentLen);
                            }
                            else
                            {
                                byte data_c[] = new byte[fragmentLen];
                                storeBytes.readFully(data_c);
                                this.friendlyName = new String(data_c, "UTF-8");
                            }
                        }

                        if (!dataReading)
                        {
                            if (friendlyName != null && friendlyName.length() > 0)
                            {
                                TLEUtilities.writeTaggedBytes(outputStream, type, friendlyName.getBytes("UTF-8"), 0);
                            }
                            else
                            {
                                outputStream.write(type);
                                outputStream.write(0);
                            }
                            off_friendlyNameWritten = true;
                        }
                        break;
                    case TAG_VALIDITY:
                        if (fragmentLen > 0)
                        {
                            int tempValidityDays = TLEUtilities.readCompressedInt(storeBytes);
                            if (dataReading)
                            {
                                validityDays = tempValidityDays;
                            }
                        }

                        if (!dataReading)
                        {
                            if (validityDays > 0)
                            {
                                TLEUtilities.writeTaggedCompressed(outputStream, type, validityDays);
                            }
                            else
                            {
                                TLEUtilities.writeTaggedCompressed(outputStream, type, 0);
                            }
                            off_validityWritten = true;
                        }
                        break;
                    default:
                        // When writing, unknown fields are copied through
                        // unchanged.
                        if (!dataReading)
                        {
                            TLEUtilities.writeTaggedBytes(outputStream, type, TLEUtilities.readBytes(storeBytes, fragmentLen), 0);
                        }
                }
            }

            if (!dataReading)
            {
                // Older records may lack these fields, so write them out if
                // they were not seen.
                if (!off_domainWritten)
                {
                    if (this.domainName != null && this.domainName.length() > 0)
                    {
                        TLEUtilities.writeTaggedBytes(outputStream, TAG_DOMAIN, this.domainName.getBytes("US-ASCII"), 0);
                    }
                    else
                    {
                        outputStream.write(TAG_DOMAIN);
                        outputStream.write(0);
                    }
                    off_domainWritten = true;
                }

                if (!off_friendlyNameWritten)
                {
                    if (friendlyName != null && friendlyName.length() > 0)
                    {
                        TLEUtilities.writeTaggedBytes(outputStream, TAG_FRIENDLY_NAME, friendlyName.getBytes("UTF-8"), 0);
                    }
                    else
                    {
                        outputStream.write(TAG_FRIENDLY_NAME);
                        outputStream.write(0);
                    }
                    off_friendlyNameWritten = true;
                }

                if (!off_validityWritten)
                {

                    // Validity Days
                    if (validityDays > 0)
                    {
                        TLEUtilities.writeTaggedCompressed(outputStream, TAG_VALIDITY, validityDays);
                    }
                    else
                    {
                        TLEUtilities.writeTaggedCompressed(outputStream, TAG_VALIDITY, 0);
                    }
                    off_validityWritten = true;
                }
            }
        }
    }

    /**
     * This method walks the bytestring in the storage bytes provided and extracts
     * data where it recognises it. If we're writing and we don't recognise
     * a field we just copy it to the output as is.
     */
    public void copyFields(DataInputStream storeBytes, DataOutputStream saveBytes) throws IOException
    {
        // For the byte-array streams built by parseBytes, saveToAdmin and copyRecord, available()
        // is the full unread record length.
        int dataRemaining = storeBytes.available();
        boolean dataReading = false;
        boolean nameField = false;

        if (saveBytes == null)
        {
            dataReading = true;
        }

        int fragmentLen = 0;
        byte type = -1;

        while (dataRemaining > 0)
        { // Start reading fragment.

            ByteArrayOutputStream storeBytesSequenceStream = null;
            DataOutputStream storeBytesSequence = null;

            // Each field gets its own buffer so the rewritten sequence can be wrapped with its new
            // length, which may differ from the stored one.
            if (!dataReading)
            {
                storeBytesSequenceStream = new ByteArrayOutputStream();
                storeBytesSequence = new DataOutputStream(storeBytesSequenceStream);
            }

            type = storeBytes.readByte();
            fragmentLen = TLEUtilities.readCompressedInt(storeBytes);

            boolean copyField = false;

            switch (type)
            {
                // Every top-level field tagged 1 is taken as a request sequence and rewritten. If
                // there are several, each gets the same current values.
                case TAG_NAME:
                    // Push in the CommonName field.
                    nameField = true;
                    // In read mode storeBytesSequence is null, which tells readField to load
                    // values into this request.
                    readField(storeBytes, storeBytesSequence, fragmentLen);
                    break;

                default:
                    // We have a type we don't recognise.
                    copyField = true;
            }

            // When writing, copy the field to the output, rewritten if it was
            // the name sequence.
            if (storeBytesSequence != null && saveBytes != null)
            {
                storeBytesSequence.flush();

                if (copyField)
                {
                    // The body of an unrecognised top-level field is read here, after the switch,
                    // which also moves the stream past it.
                    TLEUtilities.writeTaggedBytes(saveBytes, type, TLEUtilities.readBytes(storeBytes, fragmentLen), 0);
                }
                else
                {
                    TLEUtilities.writeTaggedBytes(saveBytes, type, storeBytesSequenceStream.toByteArray(), 0);
                }
            }

            // Uses the stored length, not the rewritten one, because the count tracks input bytes.
            dataRemaining -= (TLEUtilities.encodedSize(fragmentLen, 0));
        }

        /*
         * Without a name sequence in the input, write this request out in full.
         */
        if (!nameField && saveBytes != null)
        {
            // This also covers an empty input, so a blank record yields just writeTo's output.
            // writeTo throws if the name is empty or the key size is not positive.
            writeTo(saveBytes);
        }
    }

    /**
     * Performs a self test on the certificate request class that ensures that
     * building, parsing the information is sound.
     * 
     * @throws IOException
     */
    public void runSelfTest() throws IOException
    {
        /*
         * First perform a number of sample reads.
         */
        byte attributeOne[] =
        { 11, 12, 13, 14, 15, 16 };
        byte attributeTwo[] =
        { 21, 32, 43 };
        byte publicKey[] =
        { 33, 44, 55, 66 };
        byte challenge[] =
        { 101, 102 };

        byte testBytes1[] =
        { 74, 1, 34, 1, 3, 97, 98, 99, 2, 3,
        6, 7, 8, 3, 6, 1, 9, 1, 2, 3, 45, 4, 11, 1, 6, 12, 13, 14, 15, 16, 17, 2,
                21, 31, 5, 1, 1, 1, 38, 1, 4, 97, 98, 99, 122, 2, 4, 5, 6, 7, 8, 3, 7, 1, 8, 9, 1, 2, 3, 45, 4, 12, 1, 6,
                12, 13, 14, 15, 16, 17, 3, 41, 21, 31, 5, 1, 13 };

        byte testBytes2[] =
        { 74, 1, 34, 1, 3, 97, 98, 99, 2, 3,
        6, 7, 8, 3, 6, 1, 9, 1, 2, 3, 45, 4, 11, 1, 6, 12, 13, 14, 15, 16, 17, 2,
                21, 31, 5, 1, 1, 1, 38, 1, 4, 97, 98, 99, 121, 2, 4, 5, 6, 7, 8, 3, 7, 1, 8, 9, 1, 2, 3, 45, 4, 12, 1, 6,
                12, 13, 14, 15, 16, 17, 3, 41, 21, 31, 5, 1, 13 };

        byte testBytes3[] =
        { 67, 1, 34, 1, 3, 97, 98, 99, 2, 3,
        6, 7, 8, 3, 6, 1, 9, 1, 2, 3, 45, 4, 11, 1, 6, 12, 13, 14, 15, 16, 17, 2,
                21, 31, 5, 1, 1, 1, 31, 1, 4, 97, 98, 99, 122, 2, 4, 5, 6, 7, 8, 3, 7, 1, 8, 9, 1, 2, 3, 45, 4, 5, 2, 3,
                41, 21, 31, 5, 1, 13 };

        /* Self test for CertificateRequest */

        String certname = "abcz";
        String emailAddress = "tester@mail.example";
        // The positive key size and the non-empty name are what writeTo requires.
        int keySize = 1;

        List attributes = new ArrayList();
        attributes.add(attributeOne);
        attributes.add(attributeTwo);

        CertificateRequest uList = new CertificateRequest(certname, publicKey, attributes, challenge, emailAddress, keySize);

        // Each record is merged with this request's values into a discarded buffer. Write mode
        // leaves uList's fields unchanged, so the three calls do not affect each other.
        uList.copyRecord(testBytes1);
        uList.copyRecord(testBytes2);
        uList.copyRecord(testBytes3);

        ByteArrayOutputStream storeByteStream = new ByteArrayOutputStream();
        DataOutputStream storeBytes = new DataOutputStream(storeByteStream);
        // The test only checks that no exception is thrown; no output is compared.
        uList.writeTo(storeBytes);

    }

    private void copyRecord(byte[] testBytes1) throws IOException
    {
        ByteArrayInputStream storeBytesStream = new ByteArrayInputStream(testBytes1);
        DataInputStream storeBytes = new DataInputStream(storeBytesStream);
        ByteArrayOutputStream copyBytesStream = new ByteArrayOutputStream();
        DataOutputStream copyBytes = new DataOutputStream(copyBytesStream);
        // Runs in write mode, so the record is rewritten into a buffer that is then dropped.
        copyFields(storeBytes, copyBytes);

    }

    /**
     * Load a temporary test certificate to be signed from binary data
     */
    public void loadTestCertificate()
    {
        byte[] requestBytes = { 0x30, (byte) 0x82, 0x03, 0x19, 0x30, (byte) 0x82,
                        0x02, (byte) 0x82, 0x02, 0x01, 0x00, 0x30, 0x23, 0x31, 0x0F, 0x30, 0x0D, 0x06,
                        0x03, 0x55, 0x04, 0x03, 0x13, 0x06, 0x54, 0x65, 0x73, 0x74, 0x43, 0x4E, 0x31,
                        0x10, 0x30, 0x0E, 0x06, 0x03, 0x55, 0x04, 0x0A, 0x13, 0x07, 0x54, 0x65, 0x73,
                        0x74, 0x4F, 0x72, 0x67, 0x30, (byte) 0x81, (byte) 0x9F, 0x30, 0x0D, 0x06, 0x09,
                        0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x01,
                        0x05, 0x00, 0x03, (byte) 0x81, (byte) 0x8D, 0x00, 0x30, (byte) 0x81,
                        (byte) 0x89, 0x02, (byte) 0x81, (byte) 0x81, 0x00, (byte) 0x8F, (byte) 0xE2,
                        0x41, 0x2A, 0x08, (byte) 0xE8, 0x51, (byte) 0xA8, (byte) 0x8C, (byte) 0xB3,
                        (byte) 0xE8, 0x53, (byte) 0xE7, (byte) 0xD5, 0x49, 0x50, (byte) 0xB3, 0x27,
                        (byte) 0x8A, 0x2B, (byte) 0xCB, (byte) 0xEA, (byte) 0xB5, 0x42, 0x73,
                        (byte) 0xEA, 0x02, 0x57, (byte) 0xCC, 0x65, 0x33, (byte) 0xEE, (byte) 0x88,
                        0x20, 0x61, (byte) 0xA1, 0x17, 0x56, (byte) 0xC1, 0x24, 0x18, (byte) 0xE3,
                        (byte) 0xA8, 0x08, (byte) 0xD3, (byte) 0xBE, (byte) 0xD9, 0x31, (byte) 0xF3,
                        0x37, 0x0B, (byte) 0x94, (byte) 0xB8, (byte) 0xCC, 0x43, 0x08, 0x0B, 0x70,
                        0x24, (byte) 0xF7, (byte) 0x9C, (byte) 0xB1, (byte) 0x8D, 0x5D, (byte) 0xD6,
                        0x6D, (byte) 0x82, (byte) 0xD0, 0x54, 0x09, (byte) 0x84, (byte) 0xF8,
                        (byte) 0x9F, (byte) 0x97, 0x01, 0x75, 0x05, (byte) 0x9C, (byte) 0x89,
                        (byte) 0xD4, (byte) 0xD5, (byte) 0xC9, 0x1E, (byte) 0xC9, 0x13,
                        (byte) 0xD7, 0x2A, 0x6B, 0x30, (byte) 0x91, 0x19, (byte) 0xD6,
                        (byte) 0xD4, 0x42, (byte) 0xE0, (byte) 0xC4, (byte) 0x9D, 0x7C,
                        (byte) 0x92, 0x71, (byte) 0xE1, (byte) 0xB2, 0x2F, 0x5C, (byte) 0x8D,
                        (byte) 0xEE, (byte) 0xF0, (byte) 0xF1, 0x17, 0x1E, (byte) 0xD2, 0x5F,
                        0x31, 0x5B, (byte) 0xB1, (byte) 0x9C, (byte) 0xBC, 0x20, 0x55, (byte) 0xBF,
                        0x3A, 0x37, 0x42, 0x45, 0x75, (byte) 0xDC, (byte) 0x90, 0x65, 0x02, 0x03,
                        0x01, 0x00, 0x01, (byte) 0xA0, (byte) 0x82, 0x01, (byte) 0xB4, 0x30, 0x1A,
                        0x06, 0x0A, 0x2B, 0x06, 0x01, 0x04, 0x01, (byte) 0x82, 0x37, 0x0D, 0x02,
                        0x03, 0x31, 0x0C, 0x16, 0x0A, 0x36, 0x2E, 0x30, 0x2E, 0x35, 0x33, 0x36, 0x31,
                        0x2E, 0x32, 0x30, 0x42, 0x06, 0x0A, 0x2B, 0x06, 0x01, 0x04, 0x01, (byte) 0x82,
                        0x37, 0x0D, 0x02, 0x01, 0x31, 0x34, 0x30, 0x32, 0x1E, 0x26, 0x00, 0x43, 0x00,
                        0x65, 0x00, 0x72, 0x00, 0x74, 0x00, 0x69, 0x00, 0x66, 0x00, 0x69, 0x00, 0x63,
                        0x00, 0x61, 0x00, 0x74, 0x00, 0x65, 0x00, 0x54, 0x00, 0x65, 0x00, 0x6D, 0x00,
                        0x70, 0x00, 0x6C, 0x00, 0x61, 0x00, 0x74, 0x00, 0x65, 0x1E, 0x08, 0x00, 0x55,
                        0x00, 0x73, 0x00, 0x65, 0x00, 0x72, 0x30, 0x57, 0x06, 0x09, 0x2B, 0x06, 0x01,
                        0x04, 0x01, (byte) 0x82, 0x37, 0x15, 0x14, 0x31, 0x4A, 0x30, 0x48, 0x02, 0x01,
                        0x09, 0x0C, 0x23, 0x76, 0x69, 0x63, 0x68, 0x33, 0x64, 0x2E, 0x6A, 0x64, 0x6F,
                        0x6D, 0x63, 0x73, 0x63, 0x2E, 0x6E, 0x74, 0x74, 0x65, 0x73, 0x74, 0x2E, 0x6D,
                        0x69, 0x63, 0x72, 0x6F, 0x73, 0x6F, 0x66, 0x74, 0x2E, 0x63, 0x6F, 0x6D, 0x0C,
                        0x15, 0x4A, 0x44, 0x4F, 0x4D, 0x43, 0x53, 0x43, 0x5C, 0x61, 0x64, 0x6D, 0x69,
                        0x6E, 0x69, 0x73, 0x74, 0x72, 0x61, 0x74, 0x6F, 0x72, 0x0C, 0x07, 0x63, 0x65,
                        0x72, 0x74, 0x72, 0x65, 0x71, 0x30, 0x74, 0x06, 0x0A, 0x2B, 0x06, 0x01, 0x04,
                        0x01, (byte) 0x82, 0x37, 0x0D, 0x02, 0x02, 0x31, 0x66, 0x30, 0x64, 0x02, 0x01,
                        0x01, 0x1E, 0x5C, 0x00, 0x4D, 0x00, 0x69, 0x00, 0x63, 0x00, 0x72, 0x00, 0x6F,
                        0x00, 0x73, 0x00, 0x6F, 0x00, 0x66, 0x00, 0x74, 0x00, 0x20, 0x00, 0x45, 0x00,
                        0x6E, 0x00, 0x68, 0x00, 0x61, 0x00, 0x6E, 0x00, 0x63, 0x00, 0x65, 0x00, 0x64,
                        0x00, 0x20, 0x00, 0x43, 0x00, 0x72, 0x00, 0x79, 0x00, 0x70, 0x00, 0x74, 0x00,
                        0x6F, 0x00, 0x67, 0x00, 0x72, 0x00, 0x61, 0x00, 0x70, 0x00, 0x68, 0x00, 0x69,
                        0x00, 0x63, 0x00, 0x20, 0x00, 0x50, 0x00, 0x72, 0x00, 0x6F, 0x00, 0x76, 0x00,
                        0x69, 0x00, 0x64, 0x00, 0x65, 0x00, 0x72, 0x00, 0x20, 0x00, 0x76, 0x00, 0x31,
                        0x00, 0x2E, 0x00, 0x30, 0x03, 0x01, 0x00, 0x30, (byte) 0x81, (byte) 0x82, 0x06,
                        0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x09,
                        0x0E, 0x31, 0x75, 0x30, 0x73, 0x30, 0x17, 0x06, 0x09, 0x2B, 0x06, 0x01, 0x04,
                        0x01, (byte) 0x82, 0x37, 0x14, 0x02, 0x04, 0x0A, 0x1E, 0x08, 0x00, 0x55, 0x00,
                        0x73, 0x00, 0x65, 0x00, 0x72, 0x30, 0x29, 0x06, 0x03, 0x55, 0x1D, 0x25, 0x04,
                        0x22, 0x30, 0x20, 0x06, 0x0A, 0x2B, 0x06, 0x01, 0x04, 0x01, (byte) 0x82, 0x37,
                        0x0A, 0x03, 0x04, 0x06, 0x08, 0x2B, 0x06, 0x01, 0x05, 0x05, 0x07, 0x03, 0x04,
                        0x06, 0x08, 0x2B, 0x06, 0x01, 0x05, 0x05, 0x07, 0x03, 0x02, 0x30, 0x0E, 0x06,
                        0x03, 0x55, 0x1D, 0x0F, 0x01, 0x01, (byte) 0xFF, 0x04, 0x04, 0x03, 0x02,
                        0x05, (byte) 0xA0, 0x30, 0x1D, 0x06, 0x03, 0x55, 0x1D, 0x0E, 0x04, 0x16, 0x04,
                        0x14, 0x3C, 0x0F, 0x73, (byte) 0xDA, (byte) 0xF8, (byte) 0xEF, 0x41, (byte) 0xD8,
                        0x3A, (byte) 0xEA, (byte) 0xBE, (byte) 0x92, 0x2A, 0x5D, 0x2C, (byte) 0x96, 0x6A, 0x7B,
                        (byte) 0x94, 0x54, 0x30, 0x0D, 0x06, 0x09, 0x2A, (byte) 0x86,
                        0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x05, 0x05, 0x00, 0x03,
                        (byte) 0x81, (byte) 0x81, 0x00, 0x47, (byte) 0xEB, (byte) 0x99, 0x5A, (byte) 0xDF, (byte) 0x9E, 0x70, 0x0D,
                        (byte) 0xFB, (byte) 0xA7, 0x31, 0x32, (byte) 0xC1, 0x5F, 0x5C, 0x24, (byte) 0xC2, (byte) 0xE0, (byte) 0xBF, (byte) 0xC6, 0x24, (byte) 0xAF, 0x15,
                        0x66, 0x0E, (byte) 0xB8, 0x6A, 0x2E, (byte) 0xAB, 0x2B, (byte) 0xC4, (byte) 0x97, 0x1F, (byte) 0xE3, (byte) 0xCB, (byte) 0xDC,
                        0x63, (byte) 0xA5, 0x25, (byte) 0xEC, (byte) 0xC7, (byte) 0xB4, 0x28, 0x61, 0x66, 0x36, (byte) 0xA1, 0x31, 0x1B, (byte) 0xBF,
                        (byte) 0xDD, (byte) 0xD0, (byte) 0xFC, (byte) 0xBF, 0x17, (byte) 0x94, (byte) 0x90, 0x1D, (byte) 0xE5, 0x5E, (byte) 0xC7, 0x11, 0x5E,
                        (byte) 0xC9, 0x55, (byte) 0x9F, (byte) 0xEB, (byte) 0xA3, 0x3E, 0x14, (byte) 0xC7, (byte) 0x99, (byte) 0xA6, (byte) 0xCB, (byte) 0xBA, (byte) 0xA1, 0x46, 0x0F, 0x39,
                        (byte) 0xD4, 0x44, (byte) 0xC4, (byte) 0xC8, 0x4B, 0x76, 0x0E, 0x20, 0x5D, 0x6D, (byte) 0xA9, 0x34, (byte) 0x9E, (byte) 0xD4,
                        (byte) 0xD5, (byte) 0x87, 0x42, (byte) 0xEB, (byte) 0x24, 0x26, 0x51, 0x14, (byte) 0x90, (byte) 0xB4, 0x0F, 0x06, 0x5E, 0x52, (byte) 0x88, 0x32,
                        0x7A, (byte) 0x95, 0x20, (byte) 0xA0, (byte) 0xFD, (byte) 0xF7, (byte) 0xE5, 0x7D, 0x60, (byte) 0xDD, 0x72, 0x68, (byte) 0x9B, (byte) 0xF5, 0x7B, 0x05,
                        (byte) 0x8F, 0x6D, 0x1E };

        char[] encoded = Base64.encode(requestBytes);

        if (encoded != null)
        {
            loadPem(new String(encoded));
        }

    }
}
