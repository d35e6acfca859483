package com.dravetro.app.widget;

/**
 * Marks the current page of a ViewFlow; told of each switch.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	void setViewFlow(ViewFlow view);
}
