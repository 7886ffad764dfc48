/*
 * Holds an action type code, one of three constants, and its string payload obj.
 */
package cn.calnotra.bean;

public class UaceViewDepartment {
	public static final int UaceSendDepartmentMessage =1; //查看成员：给全部成员发消息
	public static final int UaceViewDepartment =2; //查看成员：查看一级部门成员，请点击本部门
	public static final int TataCreateGroup =3;  //查看成员：创建群
	
	public int type;
	public String obj;
}
