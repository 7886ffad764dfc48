/*
 * Plain date holder; passing true fills fixed defaults, false leaves zeros and a null time, and
 * toString leaves out time.
 */
package cn.calnotra.view.wheel;

public class DateInfo {

	public int year;
	public int month;
	public int day;
	public String time;
	public DateInfo(boolean getNow){
		if(getNow){
			this.year = 1990;
			this.month = 1;
			this.day = 1;
			this.time = "\ufffd\ufffd\ufffd\ufffd";
		}
	}
	
	@Override
	public String toString(){
		return "year:"+year+",month:"+month+",day"+day;
	}
}
