package io.tm.kids.stream.network;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

/**
 * HttpCookie is not Serializable, so both cookie fields are transient and writeObject and
 * readObject carry its state by hand.
 */
public class SerializableHttpCookie implements Serializable {
	private static final long serialVersionUID = 6374381323722046732L;

	private transient final HttpCookie cookie;
	private transient HttpCookie clientCookie;

	// Wrap an HttpCookie so it can be serialized.
	public SerializableHttpCookie(HttpCookie cookie) {
		this.cookie = cookie;
	}

	// Get original or deserialized cookie.
	public HttpCookie getCookie() {
		HttpCookie bestCookie = cookie;
		// After deserialization the final cookie field is null, so the rebuilt clientCookie is
		// returned instead.
		if (clientCookie != null) {
			bestCookie = clientCookie;
		}
		return bestCookie;
	}

	// Custom serialization of the wrapped cookie's fields.
	private void writeObject(ObjectOutputStream out) throws IOException {
		// A deserialized wrapper holds only clientCookie, so it is written again from that.
		HttpCookie cookie = getCookie();
		// The write order and types must match readObject exactly. Reordering, adding or retyping
		// a field makes previously stored data unreadable.
		out.writeObject(cookie.getName());
		out.writeObject(cookie.getValue());
		out.writeObject(cookie.getComment());
		out.writeObject(cookie.getCommentURL());
		out.writeObject(cookie.getDomain());
		out.writeLong(cookie.getMaxAge());
		out.writeObject(cookie.getPath());
		out.writeObject(cookie.getPortlist());
		out.writeInt(cookie.getVersion());
		out.writeBoolean(cookie.getSecure());
		out.writeBoolean(cookie.getDiscard());
	}

	// Custom deserialization into a new cookie.
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Read original serialized fields.
		String name = (String)in.readObject();
		// Name and value are read first because the HttpCookie constructor needs both.
		String value = (String)in.readObject();

		// Set the new HttpCookie with the provided name and value.
		clientCookie = new HttpCookie(name, value);

		// Read and set the remaining custom fields.
		clientCookie.setComment((String)in.readObject());
		clientCookie.setCommentURL((String)in.readObject());
		clientCookie.setDomain((String)in.readObject());
		clientCookie.setMaxAge(in.readLong());
		clientCookie.setPath((String)in.readObject());
		clientCookie.setPortlist((String)in.readObject());
		clientCookie.setVersion(in.readInt());
		clientCookie.setSecure(in.readBoolean());
		clientCookie.setDiscard(in.readBoolean());
	}
}
