/*
 * Plain data holder for an app-list response: a status code plus a list of integer fields for each
 * app.
 */
package com.mitanor.speed.http.json;

import java.util.List;

public class App {
	public int code;
	
	public List<AppData> data;
	
	public class AppData{
		public int id;
		public int type;
		public int vercode;
		public int file_id;
		public int state;
		public int card_num;
		public int comment_num;
		public int down_num;
		public int bytes;
		public int min_support_ver;
		public int update_at;
	}
}
