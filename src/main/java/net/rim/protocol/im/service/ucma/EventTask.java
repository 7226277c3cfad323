/*
 * Job-pool task that delivers one JSON event to an endpoint; the endpoint is stored as the
 * KeyedTask key and read back in run, which passes the event to its handleEvent.
 */
package net.rim.protocol.im.service.ucma;

import net.rim.utility.jobpool.KeyedTask;

class EventTask
	extends KeyedTask {

  //
  // Instance data
  //
  final UcmaService service;

  final org.json.JSONObject event;

  //
  // Code
  //
  EventTask(UcmaService service, EndpointProxy endpoint, org.json.JSONObject event) {
    super(endpoint);
    this.service = service;
    this.event = event;
  }

  @Override
  public void run() {
    EndpointProxy endpoint = (EndpointProxy) getKey();
    endpoint.handleEvent(event);
  }
}
