/* 页面端 JS 桥：由 BridgeWebViewClient 以 javascript: 注入，换行会被去掉，故不用行注释且每句带分号 */
(function () {
	if (window.BrasariaBridge) { return; }
	var handlers = {}, callbacks = {}, uid = 0;
	function send(msg) {
		var f = document.createElement('iframe');
		f.style.display = 'none';
		f.src = 'brasaria-bridge://message/' + encodeURIComponent(JSON.stringify(msg));
		document.documentElement.appendChild(f);
		setTimeout(function () { f.parentNode.removeChild(f); }, 0);
	}
	window.BrasariaBridge = {
		callHandler: function (name, data, cb) {
			var msg = { handlerName: name, data: data };
			if (cb) { msg.callbackId = 'js_cb_' + (++uid); callbacks[msg.callbackId] = cb; }
			send(msg);
		},
		registerHandler: function (name, handler) { handlers[name] = handler; },
		_receive: function (msg) {
			if (msg.responseId) {
				var cb = callbacks[msg.responseId];
				delete callbacks[msg.responseId];
				if (cb) { cb(msg.responseData); }
				return;
			}
			var handler = handlers[msg.handlerName];
			if (handler) {
				handler(msg.data, function (res) {
					if (msg.callbackId) { send({ responseId: msg.callbackId, responseData: res }); }
				});
			}
		}
	};
	document.dispatchEvent(new Event('BrasariaBridgeReady'));
})();
