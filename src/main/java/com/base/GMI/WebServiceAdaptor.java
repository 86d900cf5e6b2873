/*
 * Exposes phone services (calls, groups, contacts, messages, call history, phonebook files,
 * service launch) as methods that take simple arguments and return JSON strings. Most methods turn
 * their arguments into a small JSON request, quoting user text with JSONObject.quote, and return
 * whatever the matching SimpleGMI call returns. Input checks done here, such as empty strings or
 * wrong field counts, return a JSON error without calling SimpleGMI. Parameters are boxed Integer
 * or String and results are String because GMISystem finds and invokes these methods by reflection
 * from the arguments' runtime classes.
 */
package com.base.GMI;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class WebServiceAdaptor {
	
	private static final String TAG = "WebServiceAdaptor";
	
	/**
	 * Only sets the context on the SimpleGMI singleton; the adaptor itself holds no state.
	 */
	public WebServiceAdaptor(Context cx) {
		SimpleGMI.instance().setContext(cx);
		Log.d(TAG, "constructor");
	}

    /**
     * Always reports success once dial has been called, whatever dial does; the account is passed
     * on as its string form.
     */
    public String originateCall(Integer account,
    		Integer isVideo, Integer isDialPlan, String number, String headerString) {
    	String strAccount = account.toString();
    	
    	Log.d("SimpleGMI", "isVideo: " + isVideo + " isDialPlan " + isDialPlan);
    	Log.d("SimpleGMI", "originateCall: account(" + account + "), number(" + number +")");
    	SimpleGMI.instance().dial(strAccount, number, isVideo, isDialPlan, headerString, null);
    	
        String result = "{\"res\" : \"success\"}";
        Log.d(TAG, "originateCall: " + result);
        
        return result;
    }
    
    public String getLineStatus(Integer line) {
    	String result = SimpleGMI.instance().getLineStatus(line);
    	return result;
    }
    
    /**
     * Returns "0" whatever endCall does with the line.
     */
    public String endCall(Integer line) {
    	SimpleGMI.instance().endCall(line);
    	return "0";
    }
    
    public String getGroupCount() {
    	String result;
    	
    	Log.d(TAG, "getGroupCount()");
    	result = SimpleGMI.instance().getGroupsCount();
    	
    	return result;
    }
    
    public String getGroup(String name) {
    	String result;
    	
    	Log.d(TAG, "getGroup: " + name);
    	// An empty name asks for all groups; otherwise the name is sent as the group id.
    	String json = "{\"old\":{\"all\":null}}";
    	if (false == name.isEmpty()) {
    		json = "{\"old\":{\"id\":" + JSONObject.quote(name) + "}}";
    	}
    	result = SimpleGMI.instance().getGroups(json);
    	
    	return result;
    }
    
    public String setGroup(String newGroup) {
    	String result = null;
    	String json = null;
    	
    	Log.d(TAG, "setGroup: " + newGroup);
    	
    	if (true == newGroup.isEmpty()) {
    		result = "{\"res\":\"error\", \"msg\":\"group information is empty\"}";
    	} else {
    		// Limit -1 keeps empty fields, so "::Friends" splits into an empty id and "Friends"
    		// and becomes an insert, while "5::Friends" becomes an update of id 5. Any input
    		// without exactly one "::", such as "Friends" or "a::b::c", is rejected as wrong
    		// format.
    		String[] strings = newGroup.split("::", -1);
    		
    		if (strings.length == 2) {
    			if (strings[0].equals("")) {
    				json = "{\"insert\":{\"title\":" + JSONObject.quote(strings[1]) + "}"
            				+ "}";
    			} else {
        			json = "{\"update\":{\"id\":" + JSONObject.quote(strings[0])
        					+ ", \"title\":" + JSONObject.quote(strings[1]) + "}"
        					+ "}";
    			}
    			
    			result = SimpleGMI.instance().setGroups(json);
    		} else {
    			result = "{\"res\":\"error\", \"msg\":\"wrong format\"}";
    		}
    	}
    	
    	return result;
    }
    
    public String removeGroup(String group) {
    	String result = null;
    	String json = null;
    	
    	Log.d(TAG, "removeGroup: " + group);
    	
    	if (false == group.isEmpty()) {
    		json = "{\"delete\":[{\"id\":" + JSONObject.quote(group) + "}" + "]}";
    	}
    	// Group "0" is refused and never reaches deleteGroups.
    	if ("0".equals(group)) {
    		result = "{\"res\":\"error\", \"msg\":\"remove group failed\"}";
    	} else {
    		result = SimpleGMI.instance().deleteGroups(json);
    	}
    	return result;
    }
    
    public String clearGroup(String group) {
    	String result = null;
    	String json = null;
    	Log.d(TAG, "clearGroup: " + group);
    	
    	if (true == group.isEmpty()) {
    		result = "{\"res\":\"error\", \"msg\":\"ID is empty\"}";
    	} else {
    		// The group id is sent as the value of a single clear key, so "3" becomes
    		// {"clear":"3"}.
    		json = "{\"clear\":" + JSONObject.quote(group) + "}";
    		result = SimpleGMI.instance().clearGroups(json);
    	}
    	
    	return result;
    }
    
    public String getContactCount() {
    	String result;
    	Log.d(TAG, "getContactCount()");
    	result = SimpleGMI.instance().getContactsCount();
    	return result;
    }

	public String getContact(String idname, String groupname, String name) {
		String result = null;
		String json = null;
		
		Log.d(TAG, "getContact: " + idname + " " + groupname + " " + name);
		
		// Only the first non-empty filter is used, checked in the order id, group, name; all three
		// empty asks for every contact.
		if (false == idname.isEmpty()) {
			json = "{\"old\":{\"id\":" + JSONObject.quote(idname) + "}" + "}";
		} else if (false == groupname.isEmpty()) {
			json = "{\"old\":{\"group\":" + JSONObject.quote(groupname) + "}" + "}";
		} else if (false == name.isEmpty()) {
			json = "{\"old\":{\"name\":" + JSONObject.quote(name) + "}" + "}";
		} else {
			json = "{\"old\":{\"all\":null}}";
		}
		
		result = SimpleGMI.instance().getContacts(json);
		return result;
	}

	public String setContact(String newContact) {
		String result = null;
		String json = null;
		
		Log.d(TAG, "setContact: " + newContact);
		if (true == newContact.isEmpty()) {
			result = "{\"res\":\"error\", \"msg\":\"contact information is empty\"}";
		} else {
			// Fields: id::givenname::groupid::phone3::phone1::phone2::phone4::email
			String[] strings = newContact.split("::", -1);
			
			Log.d(TAG, "length: " + strings.length + " 1: " + strings[0]);
			
			// The field list above needs exactly eight parts; limit -1 keeps trailing empty
			// fields, so an input of seven "::" separators and nothing else still has eight parts.
			if (strings.length == 8) {
				// An empty id means inserting a new contact with starred set to 0, unless the
				// other seven fields are all empty as well, in which case the wrong format error
				// is returned.
				if (strings[0].equals("")) {
					if (strings[1].equals("") && strings[2].equals("")
							&& strings[3].equals("") && strings[4].equals("")
							&& strings[5].equals("") && strings[6].equals("")
							&& strings[7].equals("")) {
						return "{\"res\":\"error\", \"msg\":\"wrong format\"}";
					} else {
						// Fields three to six are written as phones of types 3, 1, 2 and 4 in that
						// order, each under account 0, and the email gets type 2; empty fields are
						// still sent as empty strings.
						json = "{\"insert\":{" 
								+ "\"rawcontact\":{\"starred\":\"0\"}" 
								+ "," 
								+ "\"structuredname\":{\"givenname\":"
	            				+ JSONObject.quote(strings[1])
	            				+ "}" 
	            				+ "," 
	            				+ "\"groupmembership\":[{\"groupid\":" + JSONObject.quote(strings[2]) + "}]"
	            				+ "," 
	            				+ "\"phone\":[{\"type\":\"3\", \"account\":\"0\", \"number\":"
	            				+ JSONObject.quote(strings[3]) + "},"
	            				+ "{\"type\":\"1\", \"account\":\"0\", \"number\":"
	            				+ JSONObject.quote(strings[4]) + "},"
	            				+ "{\"type\":\"2\", \"account\":\"0\", \"number\":"
	            				+ JSONObject.quote(strings[5]) + "},"
	            				+ "{\"type\":\"4\", \"account\":\"0\", \"number\":"
	            				+ JSONObject.quote(strings[6]) + "}]"
	            				+ ",\"email\":[{\"type\":\"2\", \"address\":" + JSONObject.quote(strings[7]) + "}]"
	            				+ "}"
	            				+ "}";
					}
				} else {
					// A non-empty id updates that contact, sent as contactid, with the same field
					// layout as an insert but without the starred flag.
					json = "{\"update\":{" 
							+ "\"rawcontact\":{\"contactid\":" + JSONObject.quote(strings[0]) + "}"
							+ "," 
            				+ "\"structuredname\":{\"givenname\":"
            				+ JSONObject.quote(strings[1]) + "}" 
            				+ "," 
            				+ "\"groupmembership\":[{\"groupid\":" + JSONObject.quote(strings[2]) + "}]" 
            				+ "," 
            				+ "\"phone\":[{\"type\":\"3\", \"account\":\"0\", \"number\":"
            				+ JSONObject.quote(strings[3]) + "},"
            				+ "{\"type\":\"1\", \"account\":\"0\", \"number\":" 
            				+ JSONObject.quote(strings[4]) + "},"
            				+ "{\"type\":\"2\", \"account\":\"0\", \"number\":" 
            				+ JSONObject.quote(strings[5]) + "},"
            				+ "{\"type\":\"4\", \"account\":\"0\", \"number\":" 
            				+ JSONObject.quote(strings[6]) + "}]"
            				+ "," 
            				+ "\"email\":[{\"type\":\"2\", \"address\":" + JSONObject.quote(strings[7]) + "}]"
            				+ "}" 
            				+ "}";
				}
				
				result = SimpleGMI.instance().setContacts(json);
			} else {
				result = "{\"res\":\"error\", \"msg\":\"wrong format\"}";
			}
		}
		
		return result;
	}

	public String removeContact(String name) {
		String result = null;
		String json = null;
		
		Log.d(TAG, "removeContact: " + name);
		
		// The name is sent as the contact id to delete.
		if (false == name.isEmpty()) {
			json = "{\"delete\":[{\"contactid\":" + JSONObject.quote(name) + "}" + "]}";
		}
		
		result = SimpleGMI.instance().deleteContacts(json);
		return result;
	}

	public String moveToDefault(String name) {
		String result = null;
		String json = null;
		
		Log.d(TAG, "moveToDefault: " + name);
		
		if (true == name.isEmpty()) {
			result = "{\"res\": \"error\", \"msg\": \"ID is empty\"}";
		} else {
			// Goes through deleteContacts with a request that pairs the contact id with a null
			// groupmembership.
			json = "{\"delete\":[{" + "\"contactid\":" + JSONObject.quote(name)
					+ ", \"rawcontact\":{\"groupmembership\":null}" + "}" + "]}";
			result = SimpleGMI.instance().deleteContacts(json);
		}
		
		return result;
	}

	public String getMessage(Integer filter) {
		String result = null;
		// The filter number is quoted as a string, so 7 gives {"old": {"id": "7"}}.
		String json = "{\"old\": {\"id\": " + "\"" + filter + "\"}}";
		
		result = SimpleGMI.instance().getMessages(json);
		return result;
	}

	public String setNewMessage(String number, String account,
			String message, Integer flag) {
		String result = null;
		String sim = account;
		String json = null;
		
		Log.d("SimpleGMI", "setNewMessage  num" + number + "end");
		// A null or empty number is rejected before any request is built, and an empty account
		// then falls back to "0".
		if (number == null || "".equals(number)) {
			Log.d("SimpleGMI", "setNewMessage num is null or ''");
			return "{\"res\" : \"error\", \"msg\" : \"number argument error\"}";
		}
		if (sim.isEmpty()) {
			sim = "0";
		}
		
		json = "{\"number\": " + JSONObject.quote(number)
				+ ", \"account\": " + JSONObject.quote(sim)
				+ ", \"message\": " + JSONObject.quote(message)
				+ ", \"flag\":" + "\"" + flag + "\""
				+"}";
		Log.d("GMI", "message request json " + json);
		result = SimpleGMI.instance().setMessages(json);
		
		return result;
	}
	
	public String sendDraftMessage(String messageID) {
		String result = null;
		String json = null;
		
		// Only a non-empty id reaches setDrafts, wrapped as {"id": ...}.
		if (true == messageID.isEmpty()) {
			result = "{\"res\": \"error\", \"msg\": \"send message failed\"}";
		} else {
			json = "{\"id\": " + JSONObject.quote(messageID)
					+"}";
			
			result = SimpleGMI.instance().setDrafts(json);
		}
		
		return result;
	}

	public String removeMessage(String filter, Integer flag) {
		String result = "{\"res\": \"error\", \"msg\": \"remove message failed\"}";
		
		try {
			// The filter must parse as a decimal int; anything else, such as "" or "abc", leaves
			// the preset error result.
			int id = Integer.parseInt(filter);
			
			result = SimpleGMI.instance().deleteMessagesNews(id, flag);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	public String saveMessage(String message) {
		String result = null;
		
		// Null and empty input both return the empty error without calling SimpleGMI; the same
		// check guards the call-history and phonebook methods below.
		if (message != null && !message.isEmpty()) {
			result = SimpleGMI.instance().exportMessages(message);
		} else {
			result = "{\"res\": \"error\", \"msg\": \"empty\"}";
		}
		
		return result;
	}

	public String getLastCall(Integer type) {

		String result = null;
		
		// Types 0, 1 and 2 are shifted up by one before the request, and any other value is sent
		// unchanged; for example type 1 builds {"old": {"type": "2", "id": "-1"}}.
		if (type.equals(0)) {
			type = 1;
		} else if (type.equals(1)) {
			type = 2;
		} else if (type.equals(2)) {
			type = 3;
		}
		
		String json = "{\"old\": {\"type\": " + "\"" + type + "\"" + ", \"id\": \"-1\"" + "}}";
		
		result = SimpleGMI.instance().getCallhistorys(json);
		
		return result;
	}

	public String removeCall(String contactName, Integer type) {
		// contactName is sent as the entry id and type as a quoted flag, so "12" and 0 give
		// [{"id": "12", "flag": "0"}].
		String json = "{\"delete\": [{\"id\": " + JSONObject.quote(contactName)
				+ ", \"flag\": " + "\"" + type + "\"" + "}]}";
		String result = SimpleGMI.instance().deleteCallhistorys(json);
		
		return result;
	}

	public String saveCallhistory(String message) {
		String result = null;
		
		if (message != null && !message.isEmpty()) {
			result = SimpleGMI.instance().exportCallhistorys(message);
		} else {
			result = "{\"res\": \"error\", \"msg\": \"empty\"}";
		}
		return result;
	}

	public String exportPhonebook(String message) {
		String result = null;
		if (message != null && !message.isEmpty()) {
			result = SimpleGMI.instance().exportPhonebook(message);
		} else {
			result = "{\"res\": \"error\", \"msg\": \"empty\"}";
		}
		return result;
	}

	public String importPhonebook(String message) {
		String result = null;
		if (message != null && !message.isEmpty()) {
			result = SimpleGMI.instance().importPhonebook(message);
		} else {
			result = "{\"res\": \"error\", \"msg\": \"empty\"}";
		}
		return result;
	}

	public String downloadPhonebook(String message) {
		String result = null;
		if (message != null && !message.isEmpty()) {
			result = SimpleGMI.instance().downloadPhonebook(message);
		} else {
			result = "{\"res\": \"error\", \"msg\": \"empty\"}";
		}
		return result;
	}
	
	public String launchService(String appName, String param) {
		String result = null;
		
		int res = SimpleGMI.instance().launchService(appName, param);
		// Return code 0 maps to success and -1 to an error; any other code leaves the result null.
		if (0 == res) {
			result = "{\"res\": \"success\"}";
		} else if (-1 == res) {
			result = "{\"res\": \"error\", \"msg\": \"open application failed\"}";
		}

		return result;
	}
	
    public String getTimeZoneList() {
    	String result = SimpleGMI.instance().getTimeZoneList();
    	return result;
    }
}
