/*
 * Round-trip and rejection tests for the data classes and DesCrypto, run under Robolectric for
 * Bundle and org.json. A Message is compared by its JSON output after a trip through a Bundle or
 * through JSON. Malformed dates, missing bodies and incomplete attachments must each raise one
 * exact exception type. DES text must survive encrypt/decrypt, and keys that are wrong or too
 * short must raise CryptoException. The push-service settings classes must rebuild from their own
 * bundles.
 */
package com.calvanix.mmirror.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.calvanix.mmirror.utils.CryptoException;
import com.calvanix.mmirror.utils.DesCrypto;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MessageAndCryptoTest {

	private static Message sample() {
		Attachment a = new Attachment();
		a.setTitle("照片");
		a.setType("image/jpeg");
		a.setFilename("a.jpg");
		a.setUrl("http://127.0.0.1:8088/a.jpg");
		return new Message("mirror", "phone", "takePhoto_success", "a.jpg;1", "text", "http://u",
				new Date(1700000000000L), new Date(1800000000000L), new Attachment[] { a });
	}

	@Test
	public void messageSurvivesBundleAndJsonRoundTrips() throws Exception {
		Message viaBundle = new Message(sample().toBundle());
		// Message is compared through its JSON text, so fields that JSON leaves out, such as the
		// receiver, are checked separately.
		assertEquals(Message.toJson(sample()), Message.toJson(viaBundle));
		assertEquals("phone", viaBundle.getReceiver());

		Message viaJson = Message.parseJson(Message.toJson(sample()));
		assertEquals(Message.toJson(sample()), Message.toJson(viaJson));
		// The receiver is not carried in JSON, so it comes back null; the Bundle trip keeps it.
		assertNull(viaJson.getReceiver());
		assertEquals("a.jpg", viaJson.getAttachment(0).getFilename());
		// An index past the last attachment gives null instead of throwing.
		assertNull(viaJson.getAttachment(1));

		Message bare = new Message(new Bundle());
		// A Bundle without a receiver falls back to "peer", and one without attachments counts 0.
		assertEquals("peer", bare.getReceiver());
		assertEquals(0, bare.getAttachmentCount());
		// JSON without a type gets "text", and an empty title is read back as null.
		assertEquals("text", Message.parseJson("{\"body\":\"x\",\"title\":\"\"}").toBundle().getString("type"));
		assertNull(Message.parseJson("{\"body\":\"x\",\"title\":\"\"}").getTitle());
	}

	@Test
	public void malformedMessagesAreRefused() {
		Bundle badDate = new Bundle();
		badDate.putString("generateTime", "yesterday");
		try {
			new Message(badDate);
			fail();
		} catch (ParseException expected) {
		}
		try {
			Message.parseJson("{\"title\":\"no body\"}");
			fail();
		} catch (Exception expected) {
			// getClass equality requires JSONException itself, not a subclass.
			assertEquals(JSONException.class, expected.getClass());
		}
		try {
			Message.parseJson("{\"body\":\"x\",\"attachments\":[{\"title\":\"t\"}]}");
			fail();
		} catch (Exception expected) {
			assertEquals(JSONException.class, expected.getClass());
		}
	}

	@Test
	public void desRoundTripsAndRefusesWrongKeys() throws Exception {
		// Digests are 32 uppercase hex characters.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", DesCrypto.md5("abc"));
		String key = DesCrypto.md5("MMirror");
		// Covers the empty string, which still has to pad to a full block, and multibyte Chinese
		// text.
		for (String text : new String[] { "", "1234", "flash:on,led:off,delay:3,count:5", "拍照成功：共 3 张" }) {
			assertEquals(text, DesCrypto.decrypt(key, DesCrypto.encrypt(key, text)));
		}
		try {
			// A wrong key must raise CryptoException instead of returning garbage.
			DesCrypto.decrypt("otherkey", DesCrypto.encrypt(key, "secret message text"));
			fail();
		} catch (CryptoException expected) {
		}
		try {
			// "short" has five characters, fewer than the eight bytes a DES key takes, so encrypt
			// refuses it.
			DesCrypto.encrypt("short", "x");
			fail();
		} catch (CryptoException expected) {
		}
	}

	@Test
	public void pushServiceSettingsTravelAsBundles() {
		// Keys missing from the Bundle read as 0, not as the no-argument constructor's defaults.
		Bundle partial = new Bundle();
		partial.putInt("loginTimeout", 500);
		ConnectionSettings fromPartial = new ConnectionSettings(partial);
		assertEquals(500, fromPartial.getLoginTimeout());
		assertEquals(0, fromPartial.getConnectTimeout());

		// The no-argument defaults must survive a trip through toBundle.
		ConnectionSettings defaults = new ConnectionSettings(new ConnectionSettings().toBundle());
		assertEquals(1000, defaults.getConnectTimeout());
		assertEquals(2, defaults.getReconnectCount());
		assertEquals(1000, defaults.getReconnectDelay());
		assertEquals(3000, defaults.getLoginTimeout());
		assertEquals(100, defaults.getReadTimeout());

		ServerConfig server = new ServerConfig(new ServerConfig("127.0.0.1", 8888, "MMirror", "pw").toBundle());
		assertEquals(8888, server.getPeerPort());
		assertEquals("127.0.0.1", server.getPeerHost());
		Credentials credentials = new Credentials(new Credentials("id", "pw", "key").toBundle());
		assertEquals("key", credentials.getLoginProtectKey());
		assertNull(new Credentials(new Bundle()).getAppId());
	}
}
