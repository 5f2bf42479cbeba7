document.addEventListener('WebViewJavascriptBridgeReady', function () {
	WebViewJavascriptBridge.callHandler('CPVxHelper/GetParams', '', function (p) {
		document.getElementById('menu').textContent = p;
	});
});
