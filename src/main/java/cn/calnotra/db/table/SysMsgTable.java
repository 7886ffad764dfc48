/*
 * Defines t_sysmsg, keyed by a text id, recording each system message's type, the msgid it points
 * to, an integer show value and a text time.
 */
package cn.calnotra.db.table;

public class SysMsgTable {
	
	public static final String CREATE_TABLE = "create table "+SysMsgTable.TABLE_NAME+" ("
			+SysMsgTable.FIELD_ID+" text primary key ,"
			+SysMsgTable.FIELD_TYPE+" text  ,"// 消息类型
			+SysMsgTable.FIELD_MSGID+" text  ,"//业务ID
			+SysMsgTable.FIELD_SHOW+" integer  ,"// 是否为展示
			+SysMsgTable.FIELD_TIME+" text )";// 系统时间

	// table name
		public static final String TABLE_NAME = "t_sysmsg";

		// fields
		public static final String FIELD_ID = "id";
		public static final String FIELD_TYPE = "type";
		public static final String FIELD_MSGID = "msgid";
		public static final String FIELD_SHOW = "show";
		public static final String FIELD_TIME = "time";
}
