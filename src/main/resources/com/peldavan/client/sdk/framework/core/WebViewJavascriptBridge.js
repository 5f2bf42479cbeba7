;(function() {
	if (window.WebViewJavascriptBridge) {
		return;
	}
	var messageHandlers = {};
	var responseCallbacks = {};
	var defaultHandler = null;
	var uniqueId = 1;

	// 处理Java端不带handlerName的send消息
	function init(messageHandler) {
		defaultHandler = messageHandler;
	}

	function registerHandler(handlerName, handler) {
		messageHandlers[handlerName] = handler;
	}

	function callHandler(handlerName, data, responseCallback) {
		_doSend({ handlerName: handlerName, data: data }, responseCallback);
	}

	function send(data, responseCallback) {
		_doSend({ data: data }, responseCallback);
	}

	function _doSend(message, responseCallback) {
		if (responseCallback) {
			var callbackId = 'js_cb_' + (uniqueId++) + '_' + new Date().getTime();
			responseCallbacks[callbackId] = responseCallback;
			message.callbackId = callbackId;
		}
		WVJBInterface.notice(JSON.stringify(message));
	}

	function _handleMessageFromJava(messageJSON) {
		var message = typeof messageJSON === 'string' ? JSON.parse(messageJSON) : messageJSON;
		if (message.responseId) {
			var callback = responseCallbacks[message.responseId];
			if (callback) {
				delete responseCallbacks[message.responseId];
				callback(message.responseData);
			}
			return;
		}
		var responseCallback;
		if (message.callbackId) {
			var callbackResponseId = message.callbackId;
			responseCallback = function(responseData) {
				_doSend({ responseId: callbackResponseId, responseData: responseData });
			};
		}
		var handler = message.handlerName ? messageHandlers[message.handlerName] : defaultHandler;
		if (!handler) {
			console.log('WebViewJavascriptBridge: no handler for message from Java: ' + messageJSON);
			return;
		}
		try {
			handler(message.data, responseCallback);
		} catch (e) {
			console.log('WebViewJavascriptBridge: handler threw: ' + e);
		}
	}

	window.WebViewJavascriptBridge = {
		init: init,
		registerHandler: registerHandler,
		callHandler: callHandler,
		send: send,
		_handleMessageFromJava: _handleMessageFromJava
	};

	var readyEvent = document.createEvent('Events');
	readyEvent.initEvent('WebViewJavascriptBridgeReady', false, false);
	readyEvent.bridge = window.WebViewJavascriptBridge;
	document.dispatchEvent(readyEvent);
})();
