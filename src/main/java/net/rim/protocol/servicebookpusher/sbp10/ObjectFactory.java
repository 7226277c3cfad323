/*
 * Acts as the JAXB context and object factory for the service book element and content interfaces
 * of this package. A static block fills two shared registries, one from interface to
 * implementation class name and one from element QName to element interface. It hands them, with
 * this class, to one GrammarInfoImpl that the only constructor passes to DefaultJAXBContextImpl.
 * newInstance, getProperty and setProperty just delegate to that superclass. The create methods
 * skip both registries and construct implementation classes directly, so a mapping change must be
 * made in the static block and in the matching create method together.
 */
package net.rim.protocol.servicebookpusher.sbp10;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;
import javax.xml.namespace.QName;

import net.rim.protocol.servicebookpusher.sbp10.impl.JAXBVersion;
import net.rim.utility.jaxbruntime.DefaultJAXBContextImpl;
import net.rim.utility.jaxbruntime.GrammarInfo;
import net.rim.utility.jaxbruntime.GrammarInfoImpl;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * net.rim.protocol.servicebookpusher.sbp10 package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 */
public class ObjectFactory extends DefaultJAXBContextImpl
{
  /**
   * For each Java interface in this package, specify a default implementation
   * class to use.
   */

  private static java.util.HashMap typeImplMap = new java.util.HashMap(35, 0.75f);

  /**
   * Maps each XML element name to its element interface.
   */

  private static java.util.HashMap qnameTypeMap = new java.util.HashMap();

  /**
   * Reference to the grammar information inside the content object.
   */

  public final static GrammarInfo grammarInfo = new GrammarInfoImpl(
    qnameTypeMap, typeImplMap, net.rim.protocol.servicebookpusher.sbp10.ObjectFactory.class);

  /**
   * Static initializers run top to bottom, so grammarInfo above and this field are set while both
   * maps are still empty, and GrammarInfoImpl's constructor receives them empty. The static block
   * below fills them before class initialization finishes.
   */
  public final static Class jaxbVersionClass = JAXBVersion.class;

  static {
    // The 25 entries below cover 16 element interfaces and 9 content types. HashMap rounds the
    // requested capacity 35 up to 64, giving a resize threshold of 64 × 0.75 = 48, so these puts
    // never resize the table. Implementation classes are named as strings the compiler does not
    // check, so a renamed class fails only when its name is looked up.
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.CommandFlag.class, "net.rim.protocol.servicebookpusher.sbp10.impl.CommandFlagImpl" );
    // A content type such as IntegerValueType gets its own implementation name,
    // IntegerValueTypeImpl, distinct from IntegerValueImpl for the element interface that extends
    // it.
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.IntegerValueType.class, "net.rim.protocol.servicebookpusher.sbp10.impl.IntegerValueTypeImpl" );
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.Field.class, "net.rim.protocol.servicebookpusher.sbp10.impl.FieldImpl" );
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.DataSegmentType.class, "net.rim.protocol.servicebookpusher.sbp10.impl.DataSegmentTypeImpl" );
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.CommandType.class, "net.rim.protocol.servicebookpusher.sbp10.impl.CommandTypeImpl" );
    // HexBinaryValue and HexBinaryValueType map to different class names, so a lookup by the
    // element interface and one by its content type give different implementations.
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.HexBinaryValue.class, "net.rim.protocol.servicebookpusher.sbp10.impl.HexBinaryValueImpl" );
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.HexBinaryValueType.class, "net.rim.protocol.servicebookpusher.sbp10.impl.HexBinaryValueTypeImpl" );
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.FieldType.class, "net.rim.protocol.servicebookpusher.sbp10.impl.FieldTypeImpl" );
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.Command.class, "net.rim.protocol.servicebookpusher.sbp10.impl.CommandImpl" );
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.ServiceBookType.class, "net.rim.protocol.servicebookpusher.sbp10.impl.ServiceBookTypeImpl" );
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.ServiceCommand.class, "net.rim.protocol.servicebookpusher.sbp10.impl.ServiceCommandImpl" );
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.ServiceRecord.class, "net.rim.protocol.servicebookpusher.sbp10.impl.ServiceRecordImpl" );
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.DataSegment.class, "net.rim.protocol.servicebookpusher.sbp10.impl.DataSegmentImpl" );
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.StringValue.class, "net.rim.protocol.servicebookpusher.sbp10.impl.StringValueImpl" );
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.TypeByteCode.class, "net.rim.protocol.servicebookpusher.sbp10.impl.TypeByteCodeImpl" );
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.StringValueType.class, "net.rim.protocol.servicebookpusher.sbp10.impl.StringValueTypeImpl" );
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.LengthFieldSize.class, "net.rim.protocol.servicebookpusher.sbp10.impl.LengthFieldSizeImpl" );
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.IntegerValue.class, "net.rim.protocol.servicebookpusher.sbp10.impl.IntegerValueImpl" );
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.CommandDataType.class, "net.rim.protocol.servicebookpusher.sbp10.impl.CommandDataTypeImpl" );
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.ByteBlock.class, "net.rim.protocol.servicebookpusher.sbp10.impl.ByteBlockImpl" );
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.CommandData.class, "net.rim.protocol.servicebookpusher.sbp10.impl.CommandDataImpl" );
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.ServiceRecordType.class, "net.rim.protocol.servicebookpusher.sbp10.impl.ServiceRecordTypeImpl" );
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.ServiceBook.class, "net.rim.protocol.servicebookpusher.sbp10.impl.ServiceBookImpl" );
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.CommandVersion.class, "net.rim.protocol.servicebookpusher.sbp10.impl.CommandVersionImpl" );
    typeImplMap.put( net.rim.protocol.servicebookpusher.sbp10.DataFieldSize.class, "net.rim.protocol.servicebookpusher.sbp10.impl.DataFieldSizeImpl" );
    // Each of the 16 element interfaces in typeImplMap gets one entry here. All QNames share one
    // namespace URI, and each local name equals the interface's simple name, such as
    // ServiceRecord. The nine content types have no element name of their own. This map uses the
    // default capacity 16 with threshold 12, so the thirteenth put resizes it once to 32.
    qnameTypeMap.put(new QName("http://www.blackberry.net", "HexBinaryValue"), net.rim.protocol.servicebookpusher.sbp10.HexBinaryValue.class);
    qnameTypeMap.put(new QName("http://www.blackberry.net", "ServiceCommand"), net.rim.protocol.servicebookpusher.sbp10.ServiceCommand.class);
    qnameTypeMap.put(new QName("http://www.blackberry.net", "DataSegment"), net.rim.protocol.servicebookpusher.sbp10.DataSegment.class);
    qnameTypeMap.put(new QName("http://www.blackberry.net", "ByteBlock"), net.rim.protocol.servicebookpusher.sbp10.ByteBlock.class);
    qnameTypeMap.put(new QName("http://www.blackberry.net", "LengthFieldSize"), net.rim.protocol.servicebookpusher.sbp10.LengthFieldSize.class);
    qnameTypeMap.put(new QName("http://www.blackberry.net", "StringValue"), net.rim.protocol.servicebookpusher.sbp10.StringValue.class);
    qnameTypeMap.put(new QName("http://www.blackberry.net", "Field"), net.rim.protocol.servicebookpusher.sbp10.Field.class);
    qnameTypeMap.put(new QName("http://www.blackberry.net", "DataFieldSize"), net.rim.protocol.servicebookpusher.sbp10.DataFieldSize.class);
    qnameTypeMap.put(new QName("http://www.blackberry.net", "Command"), net.rim.protocol.servicebookpusher.sbp10.Command.class);
    qnameTypeMap.put(new QName("http://www.blackberry.net", "IntegerValue"), net.rim.protocol.servicebookpusher.sbp10.IntegerValue.class);
    qnameTypeMap.put(new QName("http://www.blackberry.net", "CommandVersion"), net.rim.protocol.servicebookpusher.sbp10.CommandVersion.class);
    qnameTypeMap.put(new QName("http://www.blackberry.net", "ServiceRecord"), net.rim.protocol.servicebookpusher.sbp10.ServiceRecord.class);
    qnameTypeMap.put(new QName("http://www.blackberry.net", "ServiceBook"), net.rim.protocol.servicebookpusher.sbp10.ServiceBook.class);
    qnameTypeMap.put(new QName("http://www.blackberry.net", "CommandFlag"), net.rim.protocol.servicebookpusher.sbp10.CommandFlag.class);
    qnameTypeMap.put(new QName("http://www.blackberry.net", "CommandData"), net.rim.protocol.servicebookpusher.sbp10.CommandData.class);
    qnameTypeMap.put(new QName("http://www.blackberry.net", "TypeByteCode"), net.rim.protocol.servicebookpusher.sbp10.TypeByteCode.class);
  }


  /**
   * Calling this constructor first completes class initialization, so the static block has filled
   * both maps before super receives grammarInfo. All instances share that one GrammarInfo and its
   * maps.
   */
  public ObjectFactory() {
    super(grammarInfo);
  }

  /**
   * Creates a new instance of the specified Java content interface.
   *
   * @param javaContentInterface
   *   the Class object of the javacontent interface to instantiate
   * @return a new instance
   * @exception JAXBException
   *   if an error occurs
   */

  @Override
  public Object newInstance(java.lang.Class javaContentInterface)
    throws JAXBException
  {
    // Delegates unchanged to DefaultJAXBContextImpl, which holds the grammarInfo passed in the
    // constructor; the override only restates the signature.
    return super.newInstance(javaContentInterface);
  }

  /**
   * Get the specified property. This method can only be used to get
   * provider specific properties. Attempting to get an undefined property
   * will result in a PropertyException being thrown.
   *
   * @param name
   *   the name of the property to retrive
   * @return
   *   the value of the requested property
   * @exception PropertyException
   *   when there is an error retrieving the given property or value
   */

  @Override
  public java.lang.Object getProperty(java.lang.String name)
    throws PropertyException
  {
    // Delegates unchanged; which property names are accepted is decided by the superclass.
    return super.getProperty(name);
  }

  /**
   * Set the specified property. This method can only be used to set
   * provider specific properties. Attempting to set an undefined property
   * will result in a PropertyException being thrown.
   *
   * @param name
   *   the name of the property to retrive
   * @param value
   *   the value of the property to be set
   * @exception PropertyException
   *   when there is an error processing the given property or value
   */

  @Override
  public void setProperty(java.lang.String name, java.lang.Object value)
    throws PropertyException
  {
    // Delegates unchanged; the superclass accepts or rejects the name and value.
    super.setProperty(name, value);
  }


  /**
   * Each create method calls the implementation constructor directly rather than newInstance, so
   * it returns a fresh object on every call and never consults typeImplMap. This method and the
   * CommandFlag entry in typeImplMap must name the same class for both paths to agree.
   */
  public net.rim.protocol.servicebookpusher.sbp10.CommandFlag createCommandFlag()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.CommandFlagImpl();
  }

  /**
   * Seven element interfaces have value-taking overloads: CommandFlag, ServiceCommand,
   * TypeByteCode, LengthFieldSize, ByteBlock, CommandVersion and DataFieldSize. The argument goes
   * straight to the implementation constructor, and whether flagBytes is copied or kept is up to
   * CommandFlagImpl.
   */
  public net.rim.protocol.servicebookpusher.sbp10.CommandFlag createCommandFlag(byte[] flagBytes)
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.CommandFlagImpl(flagBytes);
  }

  /**
   * Returns the content type, not an element; an IntegerValueType is placed into a segment through
   * DataSegmentType.setIntegerValue.
   */
  public net.rim.protocol.servicebookpusher.sbp10.IntegerValueType createIntegerValueType()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.IntegerValueTypeImpl();
  }

  public net.rim.protocol.servicebookpusher.sbp10.Field createField()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.FieldImpl();
  }

  public net.rim.protocol.servicebookpusher.sbp10.DataSegmentType createDataSegmentType()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.DataSegmentTypeImpl();
  }

  /**
   * CommandType is the content of a Command element. createCommand below builds the element form,
   * which also implements CommandType because Command extends it.
   */
  public net.rim.protocol.servicebookpusher.sbp10.CommandType createCommandType()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.CommandTypeImpl();
  }

  public net.rim.protocol.servicebookpusher.sbp10.HexBinaryValue createHexBinaryValue()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.HexBinaryValueImpl();
  }

  /**
   * Returns HexBinaryValueTypeImpl, not the HexBinaryValueImpl from createHexBinaryValue above,
   * matching the two separate entries in typeImplMap.
   */
  public net.rim.protocol.servicebookpusher.sbp10.HexBinaryValueType createHexBinaryValueType()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.HexBinaryValueTypeImpl();
  }

  public net.rim.protocol.servicebookpusher.sbp10.FieldType createFieldType()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.FieldTypeImpl();
  }

  public net.rim.protocol.servicebookpusher.sbp10.Command createCommand()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.CommandImpl();
  }

  public net.rim.protocol.servicebookpusher.sbp10.ServiceBookType createServiceBookType()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.ServiceBookTypeImpl();
  }

  public net.rim.protocol.servicebookpusher.sbp10.ServiceCommand createServiceCommand()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.ServiceCommandImpl();
  }

  /**
   * serviceCode is a short holding -32768 to 32767, so a larger code must be passed as its
   * two's-complement value; for example, 0xFFFF cast to short is -1.
   */
  public net.rim.protocol.servicebookpusher.sbp10.ServiceCommand createServiceCommand(short serviceCode)
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.ServiceCommandImpl(serviceCode);
  }

  public net.rim.protocol.servicebookpusher.sbp10.ServiceRecord createServiceRecord()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.ServiceRecordImpl();
  }

  public net.rim.protocol.servicebookpusher.sbp10.DataSegment createDataSegment()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.DataSegmentImpl();
  }

  public net.rim.protocol.servicebookpusher.sbp10.StringValue createStringValue()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.StringValueImpl();
  }

  public net.rim.protocol.servicebookpusher.sbp10.TypeByteCode createTypeByteCode()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.TypeByteCodeImpl();
  }

  /**
   * Same short range as createServiceCommand: a byte code of 200 fits unchanged, while 40000 would
   * have to be cast and would wrap to -25536.
   */
  public net.rim.protocol.servicebookpusher.sbp10.TypeByteCode createTypeByteCode(short byteCode)
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.TypeByteCodeImpl(byteCode);
  }

  public net.rim.protocol.servicebookpusher.sbp10.StringValueType createStringValueType()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.StringValueTypeImpl();
  }

  public net.rim.protocol.servicebookpusher.sbp10.LengthFieldSize createLengthFieldSize()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.LengthFieldSizeImpl();
  }

  /**
   * The size stays a String here; this method neither parses nor checks it.
   */
  public net.rim.protocol.servicebookpusher.sbp10.LengthFieldSize createLengthFieldSize(String lengthText)
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.LengthFieldSizeImpl(lengthText);
  }

  public net.rim.protocol.servicebookpusher.sbp10.IntegerValue createIntegerValue()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.IntegerValueImpl();
  }

  /**
   * CommandDataType has no setter for its segments, so data segments are added to the list from
   * getDataSegment. The raw bytes are a separate property set with setByteBlock.
   */
  public net.rim.protocol.servicebookpusher.sbp10.CommandDataType createCommandDataType()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.CommandDataTypeImpl();
  }

  /**
   * Without data, the bytes are supplied later through setData; createByteBlock(byte[]) below
   * passes them at construction.
   */
  public net.rim.protocol.servicebookpusher.sbp10.ByteBlock createByteBlock()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.ByteBlockImpl();
  }

  public net.rim.protocol.servicebookpusher.sbp10.ByteBlock createByteBlock(byte[] data)
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.ByteBlockImpl(data);
  }

  public net.rim.protocol.servicebookpusher.sbp10.CommandData createCommandData()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.CommandDataImpl();
  }

  /**
   * getCommand and getDataSegment return lists with no setters, so commands and segments are added
   * by changing those lists.
   */
  public net.rim.protocol.servicebookpusher.sbp10.ServiceRecordType createServiceRecordType()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.ServiceRecordTypeImpl();
  }

  /**
   * ServiceBookType has no setter for its records, so records are added through the list returned
   * by getServiceRecord.
   */
  public net.rim.protocol.servicebookpusher.sbp10.ServiceBook createServiceBook()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.ServiceBookImpl();
  }

  public net.rim.protocol.servicebookpusher.sbp10.CommandVersion createCommandVersion()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.CommandVersionImpl();
  }

  /**
   * version is a short; with createCommandVersion() the version is set afterwards through
   * setVersion.
   */
  public net.rim.protocol.servicebookpusher.sbp10.CommandVersion createCommandVersion(short version)
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.CommandVersionImpl(version);
  }

  public net.rim.protocol.servicebookpusher.sbp10.DataFieldSize createDataFieldSize()
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.DataFieldSizeImpl();
  }

  /**
   * sizeValue is passed through as text and not parsed here.
   */
  public net.rim.protocol.servicebookpusher.sbp10.DataFieldSize createDataFieldSize(String sizeValue)
    throws JAXBException
  {
    return new net.rim.protocol.servicebookpusher.sbp10.impl.DataFieldSizeImpl(sizeValue);
  }

}
