// Stands in for BeeCloud's BCResult: what a request answers.
package cn.beecloud.async;

public interface BCResult {
}
