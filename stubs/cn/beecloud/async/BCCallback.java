// Stands in for BeeCloud's BCCallback: receives a request's answer.
package cn.beecloud.async;

public interface BCCallback {

	void done(BCResult result);
}
