// Stand-in for the Chartboost ad service's listener, which can't be had here: the callbacks
// that RainbowRideMain8.chartboostListener implements.
package com.chartboost.sdk;

public interface b {
	void c();

	void d();

	void e();

	void f();

	void g();

	void h();

	void i();

	void j();

	void k();

	void l();

	void m();
}
