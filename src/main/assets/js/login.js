// 登录页 (login.html, forget-pwd.html, bind-email.html) 三种语言共用的脚本, 页面文字在各自的 html 里.
// sdk 为 LoginActivity 注册的 JS 接口; 下面的全局函数由 Java 端调用.

function $(id) {
    return document.getElementById(id);
}

function show(id, visible) {
    $(id).style.display = visible ? '' : 'none';
}

function showMessage(id, msg) {
    $(id).textContent = msg;
    show(id, true);
}

// 登录页地址上的参数 (login_mode, account, pwd)
function queryParam(name) {
    var pairs = location.search.substring(1).split('&');
    for (var i = 0; i < pairs.length; i++) {
        var kv = pairs[i].split('=');
        if (kv[0] === name) {
            var value = kv.slice(1).join('=');
            try {
                return decodeURIComponent(value);
            } catch (e) {
                return value;
            }
        }
    }
    return '';
}

/* ---------- login.html ---------- */

var newAccount = {uname: '', pwd: ''};

function initLoginPage() {
    var mode = queryParam('login_mode');
    $('uname').value = queryParam('account');
    $('pwd').value = queryParam('pwd');
    show('btn-google', mode.indexOf('google') >= 0);
    show('btn-facebook', mode.indexOf('facebook') >= 0);
    sdk.rememberAccount($('remember').checked);
}

function doLogin() {
    show('error', false);
    sdk.login($('uname').value, $('pwd').value, 1);
}

function doQuickRegist() {
    show('error', false);
    sdk.quickRegist('', '', 0);
}

function doThirdLogin(loginType) {
    show('error', false);
    sdk.login('', '', loginType);
}

function doForgetPasswd() {
    sdk.forgetPasswd($('uname').value);
}

// 快速注册成功: 显示新帐号, 确认后登录
function registSuccess(uname, pwd) {
    newAccount.uname = uname;
    newAccount.pwd = pwd;
    $('new-uname').textContent = uname;
    $('new-pwd').textContent = pwd;
    show('login-box', false);
    show('regist-box', true);
}

function doRegistConfirm() {
    show('error', false);
    sdk.quickRegist(newAccount.uname, newAccount.pwd, 1);
}

// LoginWith921: (from, ret, msg); 自动登录失败: (from, msg)
function reportLoginError(from, ret, msg) {
    if (msg === undefined) {
        msg = ret;
    }
    showMessage('error', msg);
}

// Facebook 授权成功, 直接登录游戏
function loginFbSuccess(baseurl, json) {
    sdk.loginGame('');
}

/* ---------- forget-pwd.html ---------- */

function doForgetPwd() {
    show('error', false);
    sdk.forgetPwd($('uname').value, $('mail').value);
}

function showConfirmWeb() {
    show('error', false);
    show('forget-box', false);
    show('confirm-box', true);
}

function showError(msg) {
    showMessage('error', msg);
}

/* ---------- bind-email.html ---------- */

function doBindMail() {
    show('error', false);
    sdk.bindMail($('mail').value);
}

function showConfirm() {
    show('error', false);
    show('bind-box', false);
    show('confirm-box', true);
}

function reportMailError(msg) {
    showMessage('error', msg);
}
