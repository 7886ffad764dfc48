/*
 * Builds and shows the organisation-management dialogs: a per-department action menu, a
 * delete-department confirmation with a two-way scope choice, success prompts after adding members
 * or a department, a reset-password prompt and a delete-member confirmation. Each static factory
 * configures a builder, wires its buttons, calls show and returns the dialog. The real work is
 * handed on to OrganizationFragment, to ActivityUtil navigation or to listener interfaces supplied
 * by the caller. The department menu leads into the delete dialog by dismissing itself and then
 * calling createDialogDeleteDep.
 */
package cn.calnotra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.calnotra.activity.MainActivity;
import cn.calnotra.activity.fragment.OrganizationFragment;
import cn.calnotra.activity.operateorg.AddMemberByContactActivity;
import cn.calnotra.bean.DepartBean;
import cn.calnotra.bean.TreeNodeBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.custom.IDialogListener;
import cn.calnotra.dialog.custom.NiftyDialogBuilder;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.httpinterface.modifydepartment.DeleteDepartmentData;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.DialogUtil;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

public class DialogToolOrg
{
	static final int dialog_width = 250;

	public static Dialog createDialogModifyMenu(
			final OrganizationFragment context, final TreeNodeBean treeNode)
	{
		final NiftyDialogBuilder builder = new NiftyDialogBuilder(
				context.getActivity());
		// Removes the frame padding so the custom menu layout fills the dialog body.
		builder.mFrameLayoutCustomView.setPadding(0, 0, 0, 0);
		builder.setCustomView(R.layout.dialog_modify_organize);

		// Buttons are found inside builder.mDialogView, so setCustomView must come first.
		initEvent(context, builder.mDialogView, treeNode, builder);
		builder.show();
		return builder;
	}

	private static void initEvent(final OrganizationFragment context,
			View view, final TreeNodeBean treeNode,
			final NiftyDialogBuilder dialog)
	{

		Button btn_delete = (Button) view
				.findViewById(R.id.dialog_modifyOrg_btn_deleteDep);
		Button btn_adddep = (Button) view
				.findViewById(R.id.dialog_modifyOrg_btn_addDep);
		Button btn_modifyname = (Button) view
				.findViewById(R.id.dialog_modifyOrg_btn_modifyname);
		Button btn_addman = (Button) view
				.findViewById(R.id.dialog_modifyOrg_btn_addman);

		final int depId = treeNode.departId;

		// The department must exist in the local database; a null result would throw on departName
		// below.
		DepartBean depBean = DaoFactory.getInstance().getDepartDao()
				.searchDepart(depId);
		final String depName = depBean.departName;

		// The menu title is the department's stored name, which is also handed to the rename and
		// delete flows.
		dialog.withTitle(depName);
		btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{

				dialog.dismiss();
				// The menu closes before the confirmation opens, so only the confirmation remains
				// on screen.
				createDialogDeleteDep(context, depId, depName);
			}
		});

		btn_adddep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{

				ActivityUtil
						.toAddDepartmentAct(context.getActivity(), depId);
				dialog.dismiss();
			}
		});

		btn_modifyname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{

				dialog.dismiss();
				ActivityUtil.toModifyDepNameActivity(context.getActivity(),
						depId, depName);
			}
		});

		btn_addman.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{

				ActivityUtil.toAddMemberActivity(context.getActivity(), depId);
				dialog.dismiss();
			}
		});
	}

	public static Dialog createDialogDeleteDep(
			final OrganizationFragment context, final int depId,
			final String depName)
	{

		final SimpleDailogBuilder builder = new SimpleDailogBuilder(
				context.getActivity());
		builder.withTitle("删除部门");
		builder.withButton1Text(R.string.cancel);
		builder.withButton2Text(R.string.ok);
		builder.setCustomView(R.layout.dialog_delete_dep);

		final TextView tv_checkPoint = (TextView) builder.mDialogView
				.findViewById(R.id.dialog_deletDep_tv_checkPoint);
		final TextView tv_checkAll = (TextView) builder.mDialogView
				.findViewById(R.id.dialog_deletDep_tv_checkAll);

		// The tags hold each option's selected state as a Boolean, and the two views work as a
		// two-way radio pair with tv_checkPoint selected first.
		tv_checkPoint.setTag(true);
		tv_checkAll.setTag(false);

		final Drawable d_check_1 = context.getResources().getDrawable(
				R.drawable.i_deletedep_check_1);
		// setCompoundDrawables draws with the bounds already on the drawable, so each one is first
		// sized to its minimum width and height.
		d_check_1.setBounds(0, 0, d_check_1.getMinimumWidth(),
				d_check_1.getMinimumHeight());
		final Drawable d_check_0 = context.getResources().getDrawable(
				R.drawable.i_deletedep_check_0);
		d_check_0.setBounds(0, 0, d_check_0.getMinimumWidth(),
				d_check_0.getMinimumHeight());

		// Each tap selects its own option and clears the other, changing both tag and icon so the
		// two stay in step.
		tv_checkPoint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{

				tv_checkPoint.setTag(true);
				tv_checkAll.setTag(false);
				tv_checkPoint.setCompoundDrawables(d_check_1, null, null, null);
				tv_checkAll.setCompoundDrawables(d_check_0, null, null, null);
			}
		});
		tv_checkAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{

				tv_checkPoint.setTag(false);
				tv_checkAll.setTag(true);
				tv_checkPoint.setCompoundDrawables(d_check_0, null, null, null);
				tv_checkAll.setCompoundDrawables(d_check_1, null, null, null);
			}
		});

		builder.setOnClickDialogListener(new IDialogListener() {

			@Override
			public void onConfirm()
			{

				// Maps the selection to the request's op type: tv_checkPoint selected gives 1,
				// otherwise 2. For example, after a tap on tv_checkAll the point tag is false, so
				// optype is 2. Both tags are set before the dialog shows, so the Boolean cast
				// never meets null.
				int optype = 1;
				if ((Boolean) tv_checkPoint.getTag())
				{
					optype = 1;
				}
				else
				{
					optype = 2;
				}
				builder.dismiss();

				// The request carries the current token from AotImCom, the department id and the
				// op type; the fragment sends it.
				DeleteDepartmentData data = new DeleteDepartmentData(AotImCom
						.getInstance().getToken(), depId, optype);
				context.requestDeleteDep(data);
			}

			@Override
			public void onCancel()
			{

				builder.dismiss();
			}
		});

		builder.show();
		return builder;
	}

	/**
	 * 成员添加成功后的提示框
	 */
	public static Dialog createDialogAddlistmemberSuccess(
			final AddMemberByContactActivity activity, int numSuccess,
			String depName)
	{
		SimpleDailogBuilder builder = new SimpleDailogBuilder(activity);
		builder.withMessageText("您已经成功添加了" + numSuccess + "名成员到["
				+ depName + "]，系统已经为您发送了邀请短信给对方。");

		builder.withTitle("添加成员");
		builder.withButton1Text("返回组织架构");
		builder.withButton2Text("继续添加");
		// With back press and outside touch both disabled, the dialog closes only through its two
		// buttons.
		builder.isCancelable(false);
		builder.isCancelableOnTouchOutside(false);

		builder.setButton1Click(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{

				if (builder != null)
				{
					builder.dismiss();
				}

				Intent intent = new Intent();
				intent.setClass(activity, MainActivity.class);
				// CLEAR_TOP removes activities stacked above an existing MainActivity,
				// UNIT_FRAGMENT_ID goes along under the key chldid, and this activity is then
				// finished.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("chldid", MainActivity.UNIT_FRAGMENT_ID);
				activity.startActivity(intent);

				activity.finish();
			}
		});

		builder.setButton2Click(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{

				if (builder != null)
				{
					builder.dismiss();
				}
				// Continuing to add goes back through the activity's own back handling.
				activity.onBackPressed();
			}
		});

		builder.show();
		return builder;
	}

	public static Dialog createDialogAddDepartSuccess(
			final Activity activity, String depName,
			final CreateDepartSucceeListener listener)
	{
		SimpleDailogBuilder builder = new SimpleDailogBuilder(activity);
		builder.withMessageText("您已经成功创建了部门[" + depName + "]。");

		builder.withTitle("创建部门");
		builder.withButton1Text("返回组织架构");
		builder.withButton2Text("继续添加");
		builder.isCancelable(false);
		builder.isCancelableOnTouchOutside(false);

		builder.setButton1Click(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{

				if (builder != null)
				{
					builder.dismiss();
				}
				// With a null listener, both buttons only close the dialog.
				if (listener != null)
				{
					listener.onToMainActivity();
				}
			}
		});

		builder.setButton2Click(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{

				if (builder != null)
				{
					builder.dismiss();
				}
				if (listener != null)
				{
					listener.reAddDepart();
				}
			}
		});

		builder.show();
		return builder;
	}

	public static interface OnClickResetPwdOkListener
	{
		/**
		 * Receives the new password text, already checked to be non-empty.
		 */
		void resetPwd(String newPwd);
	}

	public static Dialog createDialogResetPwd(final Context context,
			final OnClickResetPwdOkListener onClickOk)
	{
		final NiftyDialogBuilder builder = new NiftyDialogBuilder(context);
		builder.setCustomView(R.layout.dialog_resetpwd);
		builder.withTitle("重置密码");
		builder.withButton1Text(R.string.cancel);
		builder.withButton2Text(R.string.ok);

		final EditText et_newPwd = (EditText) builder.mDialogView
				.findViewById(R.id.dialogResetpwd_edit_newpwd);
		builder.setOnClickDialogListener(new IDialogListener() {

			@Override
			public void onConfirm()
			{
				String newPwd = et_newPwd.getText().toString();
				// Only an exactly empty field is rejected, so whitespace passes; on rejection the
				// dialog stays open with focus back on the field.
				if (newPwd.equals(""))
				{
					ToastUtils.display(context, "请输入新密码");
					et_newPwd.requestFocus();
				}
				else
				{
					builder.dismiss();
					// Dismisses before the callback runs.
					onClickOk.resetPwd(newPwd);
				}
			}

			@Override
			public void onCancel()
			{
				builder.dismiss();
			}
		});

		builder.show();
		return builder;
	}

	public static interface OnClickDeleteMemberOkListener
	{
		void deleteMember();
	}

	public static Dialog createDialogDeleteMember(final Context context,
			final OnClickDeleteMemberOkListener onClickOk, String memberName)
	{
		Dialog dialog = DialogUtil.showCancelOrOkDialog(context, "删除成员",
				"您将要删除[" + memberName + "]，该操作不可撤销，"
						+ "是否继续？", new View.OnClickListener() {

					@Override
					public void onClick(View view)
					{
						onClickOk.deleteMember();
					}
				});

		// Back presses no longer close this dialog.
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Callbacks for the two buttons of the create-department success dialog: onToMainActivity for
	 * the first and reAddDepart for the second.
	 */
	public static interface CreateDepartSucceeListener
	{
		void onToMainActivity();

		void reAddDepart();
	}
}
