// Injected into a WebView page by WebViewScriptInject: commits the page's load timing to the APM agent's
// JavaScript interface TaltavikWebViewProxy, when the WebView has it.
var _taltavik_url = null;

function getUrl(url) {
    _taltavik_url = url;
}

function _taltavik_ivoke_java_commit_data(name) {
    if (!window.TaltavikWebViewProxy) {
        return;
    }
    var timing = window.performance ? window.performance.timing : null;
    var data = {
        url: _taltavik_url || window.location.href,
        load: timing ? timing.loadEventEnd - timing.navigationStart : -1
    };
    window.TaltavikWebViewProxy.commitData(name, JSON.stringify(data));
}
