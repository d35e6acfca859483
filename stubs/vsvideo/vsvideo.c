/*
 * Stand-in for the DVR client SDK's native library (libvsvideo) and the recorder behind it, which
 * can't be had here. It implements every native method of com.vs98.vsclient.MainForm and answers
 * as a recorder would, only through MainForm's static post*CallBack methods:
 * - DVR_Connect returns a new host id; a thread then, after a moment, posts connect, login (refused
 *   unless the user is "admin" with password "123456"), the two channels (names in GB2312), one
 *   motion alarm and login-over.
 * - a channel opens on a logged-in host; while it plays bps is above 0, PTZ commands reach the
 *   recorder, and a snapshot is a small PPM picture stamped with the channel and last PTZ command.
 * - NET_ScanIPC reports two cameras in the given network, then scan-over, from a thread.
 * - the Surface calls draw nothing; talk, volume, logo and Wi-Fi set-up do nothing.
 * pom.xml builds it with gcc into target/native/libvsvideo.so.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define DVR_MSG_CONNECT 101
#define DVR_MSG_LOGIN 102
#define DVR_MSG_OPEN_CHANNEL 103
#define DVR_MSG_IPC_SCAN_OVER 106
#define DVR_MSG_LOGIN_OVER 107
#define AT_MOTION 101
#define CHANNELS 2

static const char *dvr_title = "\xc2\xbc\xcf\xf1\xbb\xfa";	/* 录像机 */
static const char *dev_id = "DVR0001";
static const char *ch_names[CHANNELS] = { "\xcd\xa8\xb5\xc0" "1", "\xcd\xa8\xb5\xc0" "2" };	/* 通道1, 通道2 */
static const int ch_ptz[CHANNELS] = { 1, 0 };

static JavaVM *jvm;
static jclass form_class;
static jmethodID post_msg, post_ch, post_alarm, post_scan;
static jobject form_ref;	/* the WeakReference given to native_setup */
static pthread_t login_thread, scan_thread;
static int login_running, scan_running;
static volatile int host_id, logined, channel;
static int next_host, next_event, ptz_cmd, ptz_param1, ptz_param2;
static char user[64], password[64], scan_net[64];

static void post(JNIEnv *env, jmethodID method, ...)
{
	va_list args;
	va_start(args, method);
	(*env)->CallStaticVoidMethodV(env, form_class, method, args);
	va_end(args);
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionDescribe(env);
}

static jbyteArray bytes(JNIEnv *env, const char *s)
{
	jbyteArray a = (*env)->NewByteArray(env, strlen(s));
	(*env)->SetByteArrayRegion(env, a, 0, strlen(s), (const jbyte *)s);
	return a;
}

static void copy(JNIEnv *env, jstring s, char *to, size_t size)
{
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(to, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static void join(pthread_t thread, int *running)
{
	if (*running)
		pthread_join(thread, NULL);
	*running = 0;
}

static void *login_run(void *arg)
{
	JNIEnv *env;
	int host = (int)(long)arg, i;
	time_t now = time(NULL);
	char stamp[32], event[16];

	usleep(300000);	/* the link to the recorder takes a moment, as over a network */
	(*jvm)->AttachCurrentThread(jvm, (void **)&env, NULL);
	post(env, post_msg, form_ref, host, DVR_MSG_CONNECT, 1);
	logined = strcmp(user, "admin") == 0 && strcmp(password, "123456") == 0;
	post(env, post_msg, form_ref, host, DVR_MSG_LOGIN, logined);
	if (logined) {
		for (i = 0; i < CHANNELS; i++)
			post(env, post_ch, form_ref, host, i + 1, bytes(env, dvr_title), bytes(env, dev_id),
				bytes(env, ch_names[i]), ch_ptz[i], 1, bytes(env, "GB2312"));
		strftime(stamp, sizeof stamp, "%Y-%m-%d %H:%M:%S", localtime(&now));
		snprintf(event, sizeof event, "%d", ++next_event);
		post(env, post_alarm, form_ref, host, 1, AT_MOTION, bytes(env, stamp), bytes(env, event));
		post(env, post_msg, form_ref, host, DVR_MSG_LOGIN_OVER, 0);
	}
	(*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

static void *scan_run(void *arg)
{
	JNIEnv *env;
	char prefix[64], ip[80], mac[24], id[16];
	char *dot;
	int i;

	(*jvm)->AttachCurrentThread(jvm, (void **)&env, NULL);
	snprintf(prefix, sizeof prefix, "%s", scan_net);
	if ((dot = strrchr(prefix, '.')) != NULL)
		*dot = 0;
	for (i = 1; i <= 2; i++) {
		snprintf(ip, sizeof ip, "%s.%d", prefix, 100 + i);
		snprintf(mac, sizeof mac, "00:16:6c:00:00:%02x", i);
		snprintf(id, sizeof id, "IPC%04d", i);
		post(env, post_scan, form_ref, bytes(env, ip), bytes(env, mac), 80, bytes(env, id), bytes(env, "IPC-100"));
	}
	post(env, post_msg, form_ref, 0, DVR_MSG_IPC_SCAN_OVER, 0);
	(*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

static void start_login(int host)
{
	join(login_thread, &login_running);
	logined = 0;
	login_running = pthread_create(&login_thread, NULL, login_run, (void *)(long)host) == 0;
}

static jint open_channel(JNIEnv *env, int host, int ch)
{
	int ok = host == host_id && logined && ch >= 1 && ch <= CHANNELS;

	if (ok) {
		channel = ch;
		ptz_cmd = ptz_param1 = ptz_param2 = 0;
	}
	post(env, post_msg, form_ref, host, DVR_MSG_OPEN_CHANNEL, ok);
	return ok;
}

JNIEXPORT void JNICALL Java_com_vs98_vsclient_MainForm_native_1init(JNIEnv *env, jclass cls)
{
	(*env)->GetJavaVM(env, &jvm);
	form_class = (*env)->NewGlobalRef(env, cls);
	post_msg = (*env)->GetStaticMethodID(env, cls, "postMsgCallBack", "(Ljava/lang/Object;III)V");
	post_ch = (*env)->GetStaticMethodID(env, cls, "postChListCallBack", "(Ljava/lang/Object;II[B[B[BII[B)V");
	post_alarm = (*env)->GetStaticMethodID(env, cls, "postAlarmMsgCallBack", "(Ljava/lang/Object;III[B[B)V");
	post_scan = (*env)->GetStaticMethodID(env, cls, "postScanIPCCallBack", "(Ljava/lang/Object;[B[BI[B[B)V");
}

JNIEXPORT jint JNICALL Java_com_vs98_vsclient_MainForm_native_1setup(JNIEnv *env, jobject thiz, jobject ref)
{
	join(login_thread, &login_running);
	join(scan_thread, &scan_running);
	if (form_ref != NULL)
		(*env)->DeleteGlobalRef(env, form_ref);
	form_ref = (*env)->NewGlobalRef(env, ref);
	return 0;
}

JNIEXPORT void JNICALL Java_com_vs98_vsclient_MainForm_native_1release(JNIEnv *env, jclass cls)
{
	join(login_thread, &login_running);
	join(scan_thread, &scan_running);
}

JNIEXPORT void JNICALL Java_com_vs98_vsclient_MainForm_native_1finalize(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jint JNICALL Java_com_vs98_vsclient_MainForm_NET_1SetWifiParam(JNIEnv *env, jclass cls, jstring ssid, jstring pwd, jstring key)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_vs98_vsclient_MainForm_DVR_1Connect(JNIEnv *env, jobject thiz, jstring host, jint port, jstring u, jstring p)
{
	copy(env, u, user, sizeof user);
	copy(env, p, password, sizeof password);
	host_id = ++next_host;
	start_login(host_id);
	return host_id;
}

JNIEXPORT void JNICALL Java_com_vs98_vsclient_MainForm_DVR_1ReConnect(JNIEnv *env, jobject thiz, jint host)
{
	if (host == host_id)
		start_login(host);
}

JNIEXPORT void JNICALL Java_com_vs98_vsclient_MainForm_DVR_1Disconnect(JNIEnv *env, jobject thiz, jint host)
{
	if (host == host_id)
		host_id = logined = channel = 0;
}

JNIEXPORT void JNICALL Java_com_vs98_vsclient_MainForm_DVR_1CloseChannel(JNIEnv *env, jobject thiz)
{
	channel = 0;
}

JNIEXPORT jint JNICALL Java_com_vs98_vsclient_MainForm_DVR_1OpenChannel(JNIEnv *env, jobject thiz, jint host, jint ch)
{
	return open_channel(env, host, ch);
}

JNIEXPORT jint JNICALL Java_com_vs98_vsclient_MainForm_DVR_1OpenChannelByCloudID(JNIEnv *env, jobject thiz, jint host, jstring dev, jint ch_no)
{
	char id[64];

	copy(env, dev, id, sizeof id);
	return open_channel(env, strcmp(id, dev_id) == 0 ? host : 0, ch_no);
}

JNIEXPORT jint JNICALL Java_com_vs98_vsclient_MainForm_DVR_1PtzControl(JNIEnv *env, jobject thiz, jint cmd, jint param1, jint param2)
{
	if (!channel)
		return 0;
	ptz_cmd = cmd;
	ptz_param1 = param1;
	ptz_param2 = param2;
	return 1;
}

JNIEXPORT jint JNICALL Java_com_vs98_vsclient_MainForm_DVR_1OpenChat(JNIEnv *env, jobject thiz)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_vs98_vsclient_MainForm_DVR_1CloseChat(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL Java_com_vs98_vsclient_MainForm_DVR_1SetVolume(JNIEnv *env, jobject thiz, jint vol)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_vs98_vsclient_MainForm_Surface_1Initialize(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_vs98_vsclient_MainForm_Surface_1UnInitialize(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL Java_com_vs98_vsclient_MainForm_Surface_1Update(JNIEnv *env, jobject thiz)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_vs98_vsclient_MainForm_Surface_1ChangeSize(JNIEnv *env, jobject thiz, jint width, jint height)
{
}

JNIEXPORT void JNICALL Java_com_vs98_vsclient_MainForm_DVR_1SetLogo(JNIEnv *env, jobject thiz, jbyteArray logo, jint width, jint height)
{
}

JNIEXPORT void JNICALL Java_com_vs98_vsclient_MainForm_DVR_1ReleaseLogo(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL Java_com_vs98_vsclient_MainForm_DVR_1CaptureChannelImg(JNIEnv *env, jobject thiz, jstring name)
{
	char path[512];
	FILE *f;
	int i;

	copy(env, name, path, sizeof path);
	if (!channel || (f = fopen(path, "wb")) == NULL)
		return 0;
	fprintf(f, "P6\n# channel %d, PTZ %d %d %d\n16 16\n255\n", channel, ptz_cmd, ptz_param1, ptz_param2);
	for (i = 0; i < 16 * 16; i++)
		fwrite("\x20\x60\x20", 1, 3, f);
	fclose(f);
	return 1;
}

JNIEXPORT jint JNICALL Java_com_vs98_vsclient_MainForm_DVR_1UpdateChannelbps(JNIEnv *env, jobject thiz)
{
	return channel ? 512 * 1024 : 0;
}

JNIEXPORT void JNICALL Java_com_vs98_vsclient_MainForm_NET_1ScanIPC(JNIEnv *env, jobject thiz, jstring net)
{
	join(scan_thread, &scan_running);
	copy(env, net, scan_net, sizeof scan_net);
	scan_running = pthread_create(&scan_thread, NULL, scan_run, NULL) == 0;
}
