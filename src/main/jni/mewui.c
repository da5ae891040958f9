/*
 * libmewui: the native HTTP server behind cn.zennozo.support.runtime.android.libmewui.HTTPServer.
 *
 * A file source (HTTPFS) is either one UI file, answered at "/", or a folder whose files are
 * answered by their path. A server listens on the loopback address and answers one plain
 * HTTP/1.x GET a connection, then closes it; while suspended it answers nothing, so connections
 * wait until it resumes.
 */
#include <jni.h>

#include <arpa/inet.h>
#include <errno.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <unistd.h>

enum { FS_NONE, FS_UI, FS_VFS };

struct httpfs {
	int kind;
	char *path;
};

struct server {
	struct httpfs *fs;
	int fd;
	int suspended;
	int stopping;
	pthread_mutex_t lock;
	pthread_cond_t resumed;
	pthread_t thread;
};

static const char *content_type(const char *path)
{
	static const char *types[][2] = {
		{".html", "text/html; charset=utf-8"}, {".htm", "text/html; charset=utf-8"},
		{".js", "application/javascript"}, {".css", "text/css"}, {".json", "application/json"},
		{".txt", "text/plain; charset=utf-8"}, {".png", "image/png"}, {".jpg", "image/jpeg"},
		{".jpeg", "image/jpeg"}, {".gif", "image/gif"}, {".svg", "image/svg+xml"},
		{".mp3", "audio/mpeg"},
	};
	const char *dot = strrchr(path, '.');
	size_t i;
	if (dot != NULL && strchr(dot, '/') == NULL)
		for (i = 0; i < sizeof(types) / sizeof(types[0]); i++)
			if (strcasecmp(dot, types[i][0]) == 0)
				return types[i][1];
	return "application/octet-stream";
}

static void send_all(int fd, const char *data, size_t length)
{
	while (length > 0) {
		ssize_t n = send(fd, data, length, MSG_NOSIGNAL);
		if (n <= 0)
			return;
		data += n;
		length -= (size_t) n;
	}
}

static void answer_status(int fd, const char *status)
{
	char head[256];
	int n = snprintf(head, sizeof(head),
			"HTTP/1.0 %s\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: %zu\r\n"
			"Connection: close\r\n\r\n%s\n", status, strlen(status) + 1, status);
	send_all(fd, head, (size_t) n);
}

static void answer_file(int fd, const char *path)
{
	char head[256], buffer[8192];
	struct stat st;
	size_t n;
	int length;
	FILE *file = fopen(path, "rb");
	if (file == NULL || fstat(fileno(file), &st) != 0 || !S_ISREG(st.st_mode)) {
		if (file != NULL)
			fclose(file);
		answer_status(fd, "404 Not Found");
		return;
	}
	length = snprintf(head, sizeof(head),
			"HTTP/1.0 200 OK\r\nContent-Type: %s\r\nContent-Length: %lld\r\nConnection: close\r\n\r\n",
			content_type(path), (long long) st.st_size);
	send_all(fd, head, (size_t) length);
	while ((n = fread(buffer, 1, sizeof(buffer), file)) > 0)
		send_all(fd, buffer, n);
	fclose(file);
}

static void answer(struct httpfs *fs, int fd)
{
	char request[4096], method[16], target[2048], file[4096];
	size_t length = 0;
	ssize_t n;
	char *query;
	/* Reads the request head; its first line is all that is used. */
	while (length < sizeof(request) - 1 && (n = recv(fd, request + length, sizeof(request) - 1 - length, 0)) > 0) {
		length += (size_t) n;
		request[length] = '\0';
		if (strstr(request, "\r\n\r\n") != NULL || strstr(request, "\n\n") != NULL)
			break;
	}
	request[length] = '\0';
	if (sscanf(request, "%15s %2047s", method, target) != 2 || target[0] != '/') {
		answer_status(fd, "400 Bad Request");
		return;
	}
	if (strcmp(method, "GET") != 0) {
		answer_status(fd, "405 Method Not Allowed");
		return;
	}
	if ((query = strpbrk(target, "?#")) != NULL)
		*query = '\0';
	if (fs->kind == FS_UI) {
		if (strcmp(target, "/") == 0)
			answer_file(fd, fs->path);
		else
			answer_status(fd, "404 Not Found");
	} else if (strstr(target, "..") != NULL) {
		/* Only the files under the root are served. */
		answer_status(fd, "404 Not Found");
	} else {
		snprintf(file, sizeof(file), "%s%s%s", fs->path, target,
				target[strlen(target) - 1] == '/' ? "index.html" : "");
		answer_file(fd, file);
	}
}

static void *serve(void *argument)
{
	struct server *server = argument;
	struct timeval timeout = {5, 0};
	for (;;) {
		int client = accept(server->fd, NULL, NULL);
		/* A connection accepted while suspended waits for its answer until resume. */
		pthread_mutex_lock(&server->lock);
		while (server->suspended && !server->stopping)
			pthread_cond_wait(&server->resumed, &server->lock);
		if (server->stopping) {
			pthread_mutex_unlock(&server->lock);
			if (client >= 0)
				close(client);
			return NULL;
		}
		pthread_mutex_unlock(&server->lock);
		if (client < 0) {
			if (errno == EINTR || errno == ECONNABORTED)
				continue;
			return NULL;
		}
		setsockopt(client, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof(timeout));
		setsockopt(client, SOL_SOCKET, SO_SNDTIMEO, &timeout, sizeof(timeout));
		answer(server->fs, client);
		close(client);
	}
}

static jlong start(JNIEnv *env, jlong instance, jstring jpath, int kind, jint port, jint maxWaiting, jboolean suspended)
{
	struct httpfs *fs = (struct httpfs *) (intptr_t) instance;
	struct server *server;
	struct sockaddr_in address;
	struct stat st;
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	int one = 1, fd, readable;
	if (path == NULL)
		return 0;
	readable = stat(path, &st) == 0 && access(path, R_OK) == 0
			&& (kind == FS_UI ? S_ISREG(st.st_mode) : S_ISDIR(st.st_mode));
	free(fs->path);
	fs->path = strdup(path);
	fs->kind = kind;
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	if (!readable)
		return 0;
	fd = socket(AF_INET, SOCK_STREAM, 0);
	if (fd < 0)
		return 0;
	setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof(one));
	memset(&address, 0, sizeof(address));
	address.sin_family = AF_INET;
	address.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	address.sin_port = htons((unsigned short) port);
	if (bind(fd, (struct sockaddr *) &address, sizeof(address)) != 0 || listen(fd, maxWaiting) != 0) {
		close(fd);
		return 0;
	}
	server = calloc(1, sizeof(*server));
	server->fs = fs;
	server->fd = fd;
	server->suspended = suspended;
	pthread_mutex_init(&server->lock, NULL);
	pthread_cond_init(&server->resumed, NULL);
	if (pthread_create(&server->thread, NULL, serve, server) != 0) {
		close(fd);
		free(server);
		return 0;
	}
	return (jlong) (intptr_t) server;
}

static void set_suspended(jlong handle, int suspended)
{
	struct server *server = (struct server *) (intptr_t) handle;
	if (server == NULL)
		return;
	pthread_mutex_lock(&server->lock);
	server->suspended = suspended;
	pthread_cond_broadcast(&server->resumed);
	pthread_mutex_unlock(&server->lock);
}

#define HTTP_SERVER(name) Java_cn_zennozo_support_runtime_android_libmewui_HTTPServer_##name

JNIEXPORT jlong JNICALL HTTP_SERVER(createHTTPFS)(JNIEnv *env, jclass cls)
{
	return (jlong) (intptr_t) calloc(1, sizeof(struct httpfs));
}

JNIEXPORT jlong JNICALL HTTP_SERVER(initializeForUIFS)(JNIEnv *env, jclass cls, jlong instance,
		jstring uiFilePath, jint port, jint maxWaiting, jboolean suspended)
{
	return start(env, instance, uiFilePath, FS_UI, port, maxWaiting, suspended);
}

JNIEXPORT jlong JNICALL HTTP_SERVER(initializeForVFS)(JNIEnv *env, jclass cls, jlong instance,
		jstring rootPath, jint port, jint maxWaiting, jboolean suspended)
{
	return start(env, instance, rootPath, FS_VFS, port, maxWaiting, suspended);
}

JNIEXPORT void JNICALL HTTP_SERVER(suspend)(JNIEnv *env, jclass cls, jlong server)
{
	set_suspended(server, 1);
}

JNIEXPORT void JNICALL HTTP_SERVER(resume)(JNIEnv *env, jclass cls, jlong server)
{
	set_suspended(server, 0);
}

JNIEXPORT void JNICALL HTTP_SERVER(destroy)(JNIEnv *env, jclass cls, jlong instance, jlong handle)
{
	struct server *server = (struct server *) (intptr_t) handle;
	if (server == NULL)
		return;
	pthread_mutex_lock(&server->lock);
	server->stopping = 1;
	pthread_cond_broadcast(&server->resumed);
	pthread_mutex_unlock(&server->lock);
	/* Wakes the accept under way; the port is released when the socket closes. */
	shutdown(server->fd, SHUT_RDWR);
	pthread_join(server->thread, NULL);
	close(server->fd);
	pthread_mutex_destroy(&server->lock);
	pthread_cond_destroy(&server->resumed);
	free(server);
}

JNIEXPORT void JNICALL HTTP_SERVER(destroyHTTPFS)(JNIEnv *env, jclass cls, jlong instance)
{
	struct httpfs *fs = (struct httpfs *) (intptr_t) instance;
	if (fs == NULL)
		return;
	free(fs->path);
	free(fs);
}
