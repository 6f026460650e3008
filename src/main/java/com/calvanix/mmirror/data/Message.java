/*
 * Models a message with sender, receiver, text, type, URL, two timestamps and optional
 * attachments, and converts it between JSON strings (parseJson, toJson) and Android Bundles
 * (toBundle, the Bundle constructor). JSON keys use snake case such as sender_name and
 * generate_time, while Bundle keys follow the field names and flatten attachments into indexed
 * keys. Every date in either form goes through the shared dateFormat. JSON and date parse failures
 * inside parseJson and toJson escape as unchecked throws through sneakyThrow.
 */
package com.calvanix.mmirror.data;

import android.os.Bundle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON格式的消息
 */
public class Message {
	/**
	 * Fourteen-digit timestamp pattern: a four-digit year, then two digits each for month, day,
	 * 24-hour hour, minute and second. All parsing and formatting in this class use this one
	 * instance.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
	
	private String sender;
	private String receiver;
	private String title;
	private String body;
	private String type;
	private String url;
	private Date generateTime;
	private Date expiration;
	private Attachment[] attachments;
	
	public Message() {
		// do nothing
	}
	
	/**
	 * A missing receiver falls back to "peer" and a missing type to "text". Timestamps are parsed
	 * only when their keys exist, and a malformed one throws ParseException.
	 */
	public Message(Bundle bundle) throws ParseException {
		this.sender = bundle.getString("sender");
		this.receiver = bundle.getString("receiver");
		if( this.receiver==null ) {
			this.receiver = "peer";
		}
		this.title = bundle.getString("title");
		this.body = bundle.getString("body");
		this.type = bundle.getString("type");
		if( this.type==null ) {
			this.type = "text";
		}
		this.url = bundle.getString("url");
		if( bundle.containsKey("generateTime") ) {
			this.generateTime = dateFormat.parse(bundle.getString("generateTime"));
		}
		if( bundle.containsKey("expiration") ) {
			this.expiration = dateFormat.parse(bundle.getString("expiration"));
		}
		// getInt returns 0 when attachmentCount is absent, so attachments stay null. Otherwise
		// keys are read per index; for example, a count of 2 reads attachment0_title through
		// attachment0_url, then attachment1_title through attachment1_url.
		int attachmentCount = bundle.getInt("attachmentCount");
		if( attachmentCount!=0 ) {
			this.attachments = new Attachment[attachmentCount];
			for( int i=0; i<attachmentCount; ++i ) {
				Attachment a = new Attachment();
				a.setTitle(bundle.getString("attachment"+i+"_title"));
				a.setType(bundle.getString("attachment"+i+"_type"));
				a.setFilename(bundle.getString("attachment"+i+"_filename"));
				a.setUrl(bundle.getString("attachment"+i+"_url"));
				attachments[i] = a;
			}
		}
	}
	
	/**
	 * 带附件的消息
	 * @param sender JU的名称
	 * @param receiver 接收端名称
	 * @param title 消息标题
	 * @param body 消息正文
	 * @param type 消息类型
	 * @param url 消息URL
	 * @param generateTime 生成时间
	 * @param expiration 失效时间
	 * @param attachments 附件列表
	 */
	public Message(String sender, String receiver, String title, String body, 
			String type, String url, Date generateTime, Date expiration, Attachment[] attachments) {
		this.sender = sender;
		this.receiver = receiver;
		this.title = title;
		this.body = body;
		this.type = type;
		this.url = url;
		this.generateTime = generateTime;
		this.expiration = expiration;
		this.attachments = attachments;
	}
	
	/**
	 * 带附件的消息
	 * @param title 消息标题
	 * @param body 消息正文
	 * @param type 消息类型
	 * @param url 消息URL
	 * @param generateTime 生成时间
	 * @param expiration 失效时间
	 * @param attachments 附件列表
	 */
	public Message(String title, String body, 
			String type, String url, Date generateTime, Date expiration, Attachment[] attachments) {
		// Sender and receiver stay null, so toJson omits sender_name and toBundle omits both keys.
		this(null, null, title, body, type, url, generateTime, expiration, attachments);
	}
	
	/**
	 * 无附件的消息
	 * @param title 消息标题
	 * @param body 消息正文
	 * @param generateTime 生成时间
	 */
	public Message(String title, String body, Date generateTime) {
		this(title, body, "text", null, generateTime, null, null);
	}
	
	/**
	 * 从字符串解析JSON格式的消息
	 * @param str 待解析的字符串
	 * @return 返回消息实例
	 */
	public static Message parseJson(String str) {
		Message msg = new Message();
		try {
			JSONObject jo = new JSONObject(str);
			if( jo.has("sender_name") )
				msg.setSender(jo.getString("sender_name"));
			if( jo.has("receiver") )
				msg.receiver = jo.getString("receiver");
			// An empty title or URL is skipped, so the field stays null instead of holding an
			// empty string.
			if( jo.has("title") ) {
				if( jo.getString("title")!=null && !jo.getString("title").equals("") )
					msg.setTitle(jo.getString("title"));
			}
			// body is the only required key: org.json's getString throws JSONException when it is
			// absent, which surfaces unchecked through sneakyThrow.
			msg.setBody(jo.getString("body"));
			if( jo.has("type") )
				msg.setType(jo.getString("type"));
			else
				msg.setType("text");
			if( jo.has("url") ) {
				if( jo.getString("url")!=null && !jo.getString("url").equals("") )
					msg.setUrl(jo.getString("url"));
			}
			if( jo.has("generate_time") )
				msg.setGenerateTime(dateFormat.parse(jo.getString("generate_time")));
			if( jo.has("expiration") )
				msg.setExpiration(dateFormat.parse(jo.getString("expiration")));
			// Each attachment object must carry all four keys, or getString throws. An empty array
			// yields a zero-length array rather than null.
			if( jo.has("attachments") ) {
				JSONArray attachments = jo.getJSONArray("attachments");
				Attachment[] arr = new Attachment[attachments.length()];
				for( int i=0; i<attachments.length(); ++i ) {
					JSONObject a = attachments.getJSONObject(i);
					Attachment attachment = new Attachment();
					attachment.setTitle(a.getString("title"));
					attachment.setType(a.getString("type"));
					attachment.setFilename(a.getString("filename"));
					attachment.setUrl(a.getString("url"));
					arr[i] = attachment;
				}
				msg.setAttachments(arr);
			}
			return msg;
		} catch (JSONException e) {
			throw sneakyThrow(e);
		} catch (ParseException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * 将Message实例转换成JSON格式的字符串
	 * @param msg 要转换的Message
	 * @return 返回JSON字符串
	 */
	public static String toJson(Message msg) {
		// receiver is never written, so a message parsed back from this JSON has a null receiver;
		// a missing type is written as "text".
		JSONObject jo = new JSONObject();
		try {
			if( msg.sender!=null )
				jo.put("sender_name", msg.sender);
			if( msg.title!=null )
				jo.put("title", msg.title);
			jo.put("body", msg.body);
			if( msg.type!=null )
				jo.put("type", msg.type);
			else
				jo.put("type", "text");
			if( msg.url!=null )
				jo.put("url", msg.url);
			if( msg.generateTime!=null )
				jo.put("generate_time", dateFormat.format(msg.generateTime));
			if( msg.expiration!=null )
				jo.put("expiration", dateFormat.format(msg.expiration));
			// With no attachments the key is left out entirely. A null attachment field is
			// dropped, because org.json's put removes the key for a null value.
			if( msg.getAttachmentCount()!=0 ) {
				JSONArray attachments = new JSONArray();
				for( int i=0; i<msg.getAttachmentCount(); ++i ) {
					Attachment a = msg.getAttachment(i);
					JSONObject tmp = new JSONObject();
					tmp.put("title", a.title);
					tmp.put("type", a.type);
					tmp.put("filename", a.filename);
					tmp.put("url", a.url);
					attachments.put(tmp);
				}
				jo.put("attachments", attachments);
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
		return jo.toString();
	}
	
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		if( sender!=null ) bundle.putString("sender", sender);
		if( receiver!=null ) bundle.putString("receiver", receiver);
		if( title!=null ) bundle.putString("title", title);
		// body and type are written even when null; a null type read back through the Bundle
		// constructor becomes "text".
		bundle.putString("body", body);
		bundle.putString("type", type);
		if( url!=null ) bundle.putString("url", url);
		if( generateTime!=null ) bundle.putString("generateTime", dateFormat.format(generateTime));
		if( expiration!=null ) bundle.putString("expiration", dateFormat.format(expiration));
		// attachmentCount is written only for a non-null array, so an empty array round-trips as
		// null through the Bundle constructor.
		if( attachments!=null ) {
			bundle.putInt("attachmentCount", attachments.length);
			for( int i=0; i<attachments.length; ++i ) {
				Attachment a = attachments[i];
				bundle.putString("attachment"+i+"_title", a.getTitle());
				bundle.putString("attachment"+i+"_type", a.getType());
				bundle.putString("attachment"+i+"_filename", a.getFilename());
				bundle.putString("attachment"+i+"_url", a.getUrl());
			}
		}
		return bundle;
	}

	public Attachment getAttachment(int index) {
		// Returns null for a null array or an index outside 0 to length-1 rather than throwing.
		return (attachments!=null && index>=0 && index<attachments.length) ? attachments[index] : null;
	}

	public void setGenerateTime(Date generateTime) {
		this.generateTime = generateTime;
	}

	public void setAttachments(Attachment[] attachments) {
		this.attachments = attachments;
	}
	
	public String getReceiver() {
		return receiver;
	}
	
	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setExpiration(Date expiration) {
		this.expiration = expiration;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getAttachmentCount() {
		// Counts a null array as zero, which lets toJson loop without a separate null check.
		return attachments==null ? 0 : attachments.length;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 不经声明直接抛出受检异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original checked exception is rethrown
		// unchanged while T is inferred as RuntimeException at call sites. The RuntimeException
		// return type lets callers write throw sneakyThrow(e), so the compiler treats the branch
		// as ending there.
		throw (T) thrown;
	}
}
