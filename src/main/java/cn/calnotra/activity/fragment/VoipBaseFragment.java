/*
 * Adds telephony call-state listening to MainBaseFragment. Each call to onCreateView builds a new
 * CallReceiverHandle for the host activity, registers it, and sets this fragment as its callback.
 * onDestroyView cancels that registration, so events arrive only while the fragment has a view.
 * Every callback is an empty default for subclasses to override.
 */
package cn.calnotra.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.calnotra.receiver.CallReceiverHandle;

public class VoipBaseFragment extends MainBaseFragment implements
		CallReceiverHandle.CallStateBackHandle {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

	}

	/**
	 * Null until onCreateView runs; onDestroyView relies on it being set by then.
	 */
	CallReceiverHandle callReceiverHandle = null;

	/**
	 * Builds a new handle on each call, so calling this twice without cancelling would leave the
	 * first handle registered.
	 */
	protected void registReceive() {
		callReceiverHandle = new CallReceiverHandle(getActivity());
		callReceiverHandle.registerReceive();
		callReceiverHandle.setCallHandle(this);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Registering here rather than in onCreate ties the receiver's lifetime to the view,
		// matching the cancel in onDestroyView.
		registReceive();
		callReceiverHandle.setCallHandle(this);

		return super.onCreateView(inflater, container, savedInstanceState);

	}

	@Override
	public void onDestroyView() {
		// Cancelled before super so no callback reaches the fragment while its view is being torn
		// down.
		callReceiverHandle.cancelRegisterReceive();
		super.onDestroyView();
	}

	/**
	 * Call-state callbacks below are empty; subclasses override the ones they need.
	 */
	@Override
	public void handleConnectedTimeAndStates(int mainLine) {

	}

	@Override
	public void handleRefreshCallRecord() {

	}
	
	@Override
	public void handleBeHolded(int acc) {
		
		
	}
	
	@Override
	public void handleGetNumberAddress(int acc) {
		
	}

	@Override
	public void handleOnBeUnholdCall(int acc) {

	}

	@Override
	public void handleSuccessHold(int acc) {
		

	
	}

	@Override
	public void handleSuccessUnHold(int acc) {

	}

	@Override
	public void onIncomingRing(final int vcsOnLine, final String number) {
		
	
	}

	@Override
	public void onConnected(int vcsOnLine, String number) {
		
	}

	@Override
	public void onCalloutFalse(int vcsOnLine, String number) {
		
		
	}

	@Override
	public void onCalloutRing(int vcsOnLine, String number) {

	

	}

	@Override
	public void onLineReleased(int vcsOnLine, String number) {
		
			
		
	}

	@Override
	public void onBeHangup(int mainLine, String number) {

	}

	@Override
	public void onRefreshCallRecordComplete(int line, String number) {

	}

}
