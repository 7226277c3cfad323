package torbeto.mirrim.database;

//
// Empty Implementation Support
//

public class EmptyProtocolStub extends ProxyPlaceholder {
	//
	// Class Implementation
	//
}
