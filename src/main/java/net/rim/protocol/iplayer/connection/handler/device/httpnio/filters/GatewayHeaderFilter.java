/*
 * Records the gateway headers x-rim-gw-properties and x-rim-via in the device's storage.
 * Attributes inside the x-rim-via parentheses switch redirect handling and a handler option. A
 * record is replaced only when it is missing or when its stored string differs from the header.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filters;

import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.ProtocolUtilities;

public final class GatewayHeaderFilter implements RequestFilter {
  private static GatewayHeaderFilter INSTANCE = new GatewayHeaderFilter();

  private GatewayHeaderFilter() {

  }

  public static GatewayHeaderFilter getInstance() {
    return INSTANCE;
  }

  @Override
  public final boolean apply(HttpRequest request, FilterChain2 chain, HttpNioChannel channel) {
    DeviceStorage storage = channel.getDeviceStorage();

    HttpHeader gatewayProperties = request.getHeader("x-rim-gw-properties");
    if (gatewayProperties != null) {
      String gwPropsValue = gatewayProperties.getValue();
      DeviceStorageRecord gwPropsRecord = storage.get("GWProperties");
      // The stored data is cast to String, so the record under this key must only ever hold a
      // String.
      if (gwPropsRecord == null || !((String) gwPropsRecord.getData()).equals(gwPropsValue)) {
        gwPropsRecord = new DeviceStorageRecord("GWProperties", gwPropsValue);
        storage.add(gwPropsRecord);

      }

    }

    HttpHeader rimVia = request.getHeader("x-rim-via");
    if (rimVia != null) {
      String value = rimVia.getValue();
      DeviceStorageRecord record = storage.get("RimVia");
      if (record == null || !((String) record.getData()).equals(value)) {
        record = new DeviceStorageRecord("RimVia", value);
        storage.add(record);
      }

      // Read the attributes given between the parentheses
      int left = value.indexOf("(");
      int right = value.indexOf(")");
      // Only the text between the first "(" and the first ")" is parsed, as ";"-separated
      // attributes. Without both brackets, the handler settings stay as they were.
      if (left != -1 && right != -1) {
        value = value.substring(left + 1, right);
        // Only the exact value "1" switches redirect handling off. Any other value, including a
        // missing redir attribute, switches it on.
        channel.getHttpHandler().setHandleRedirects(!"1".equals(ProtocolUtilities.getAttributeValue(value,
                                                                                    "redir", ";")));
        // The cookie attribute drives setOptionEnabled in the same inverted way.
        channel.getHttpHandler().setOptionEnabled(!"1".equals(ProtocolUtilities.getAttributeValue(value,
                                                                                    "cookie", ";")));
      }
    }

    return true;
  }
}
