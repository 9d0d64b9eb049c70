/*
 * Parses a notice-list JSON into a Notice holding a status code, a message and a list of
 * NoticeData entries. convertJson2Notice is an instance method that builds and returns a new
 * Notice rather than filling the one it is called on.
 */
package com.mitanor.speed.http.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notice {
	public int code;
	public String msg;
	
	public List<NoticeData> data;
	
	private class NoticeData{
		public int id;
		public int app_id;
		public int sort;
		public String title;
		public String content;
		public int create_at;
	}
	
	public Notice convertJson2Notice(String noticeStr){
		Notice notice = new Notice();
		
		try {
			JSONObject json = new JSONObject(noticeStr);
			
			int resultCode = json.optInt("code");
			
			if(resultCode != 1){
				notice.code = resultCode;
				notice.msg = json.optString("msg");
			}else{
				// The list exists only when a "data" key is present, so an absent key leaves
				// notice.data null.
				List<NoticeData> data = null;
				if(json.has("data")){
					data = new ArrayList<NoticeData>();
				}
				
				// optJSONArray gives null when "data" is not an array; the loop condition then
				// skips the loop, leaving an empty list.
				JSONArray datas = json.optJSONArray("data");
				
				for(int i=0; datas != null && i < datas.length(); i++){
					// Each element must be a JSON object; other element types end in a
					// ClassCastException, which the JSONException handler does not catch.
					JSONObject noticeData = (JSONObject) datas.get(i);
					
					NoticeData nd = new NoticeData();
					
					nd.id = noticeData.optInt("id");
					nd.app_id = noticeData.optInt("app_id");
					nd.sort = noticeData.optInt("sort");
					nd.create_at = noticeData.optInt("create_at");
					nd.title = noticeData.optString("title");
					nd.content = noticeData.optString("content");
					
					data.add(nd);
				}
				
				notice.data = data;
				
				// code is set last, so a parse error part-way through leaves code at 0.
				notice.code = resultCode; 
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return notice;
	}
}
