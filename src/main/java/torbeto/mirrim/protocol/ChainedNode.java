/*
 * Stores a string key and an object value with references to a previous and a next Linkable. The
 * setters only store the reference given, so linking two nodes needs setNext on one and
 * setPrevious on the other. The key has no setter, and the protected no-argument constructor
 * leaves it null.
 */
package torbeto.mirrim.protocol;

import java.io.Serializable;

/**
 * <p>
 * A list node holding a key and a value, linked to its previous and next nodes.
 * </p>
 */
public class ChainedNode implements Linkable, Serializable{

	protected Object value;
	protected String key;
	protected Linkable previous;
	protected Linkable next;

	protected ChainedNode(){
	}

	public ChainedNode(String key){
		this.key = key;
	}

	public ChainedNode(String key, Object value){
		this.key = key;
		this.value = value;
	}

	public Linkable getNext(){
		return next;
	}

	public String getKey(){
		return key;
	}

	public Object getValue(){
		return value;
	}

	public Linkable getPrevious(){
		return previous;
	}

	public void setNext(Linkable node){
		next = node;
	}

	public void setValue(Object value){
		this.value = value;
	}

	public void setPrevious(Linkable node){
		previous = node;
	}

	@Override
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("ListNode key [").append(key).append("] value [").append(value).append("]");
		return buffer.toString();
	}

}
