/*
 * Stand-in for liblanravo_yojimbo_jni.so, the Lanravo sync client that com.lanravo.sync.YojimboSyncBridge
 * loads (the product's Yojimbo client for its sync game server, with its JNI bridge); it is not available.
 * No Yojimbo, no UDP, no encryption: connect_client opens a TCP connection to the sync server that the
 * match's connect token names ("host:port", as the game server stand-in hands it out; a local sync
 * server ip replaces the host), says which match and player it is, and then runs the client loop on the
 * calling thread until the connection ends, handing what the server sends to YojimboSyncBridge.
 *
 * Client to server lines: "HELLO <matchmakerMatchId> <playerId> <maxPlayers>", "DATA <n>" + n bytes,
 * "PAUSED 0|1", "COMPLETED", "BYE".
 * Server to client lines: "PLAYERS <n>", "START <serverSeconds>", "DATA <n>" + n bytes, "LOST <playerId>",
 * "BACK <playerId>", "LEFT <playerId>", "COMPLETE".
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define BRIDGE "com/lanravo/sync/YojimboSyncBridge"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int sock = -1;
static int family;
static int connected_players;
static int completed;
static int paused;
static int logging;
static int closing;
static int exchange_interval;
static int max_disconnect;
static double start_server_seconds;
static double start_local_seconds = -1;
static long long lost_player = -1;
static double lost_at;

static double now(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return tv.tv_sec + tv.tv_usec / 1e6;
}

static int send_all(const void *bytes, size_t length) {
    const char *p = bytes;
    while (length > 0) {
        ssize_t sent = send(sock, p, length, MSG_NOSIGNAL);
        if (sent <= 0) return 0;
        p += sent;
        length -= (size_t) sent;
    }
    return 1;
}

static void send_line(const char *line) {
    pthread_mutex_lock(&lock);
    if (sock >= 0) send_all(line, strlen(line));
    pthread_mutex_unlock(&lock);
}

/* reads one byte-exact chunk from the socket (buffered); 0 at the end of the connection */
static char buffer[65536];
static size_t buffered, position;

static int read_byte(int fd, char *c) {
    if (position == buffered) {
        ssize_t n = recv(fd, buffer, sizeof buffer, 0);
        if (n <= 0) return 0;
        buffered = (size_t) n;
        position = 0;
    }
    *c = buffer[position++];
    return 1;
}

static int read_line(int fd, char *line, size_t size) {
    size_t i = 0;
    char c;
    while (read_byte(fd, &c)) {
        if (c == '\n') {
            line[i] = 0;
            return 1;
        }
        if (i + 1 < size) line[i++] = c;
    }
    return 0;
}

static void check(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void call(JNIEnv *env, jobject bridge, const char *name, const char *signature, ...) {
    jclass cls = (*env)->GetObjectClass(env, bridge);
    jmethodID method = (*env)->GetMethodID(env, cls, name, signature);
    va_list args;
    va_start(args, signature);
    (*env)->CallVoidMethodV(env, bridge, method, args);
    va_end(args);
    check(env);
}

JNIEXPORT jboolean JNICALL Java_com_lanravo_sync_YojimboSyncBridge_connect_1client(JNIEnv *env, jclass cls,
        jstring token, jstring match_id, jstring player_id, jint max_players, jint pregame_timeout,
        jint max_disconnection, jstring ip_address) {
    if (token == NULL) return JNI_FALSE;
    const char *token_chars = (*env)->GetStringUTFChars(env, token, NULL);
    char host[256], port[16];
    const char *colon = strrchr(token_chars, ':');
    if (colon == NULL || colon - token_chars >= (long) sizeof host || strlen(colon + 1) >= sizeof port) {
        (*env)->ReleaseStringUTFChars(env, token, token_chars);
        return JNI_FALSE;
    }
    memcpy(host, token_chars, (size_t) (colon - token_chars));
    host[colon - token_chars] = 0;
    strcpy(port, colon + 1);
    (*env)->ReleaseStringUTFChars(env, token, token_chars);
    if (ip_address != NULL) {
        const char *ip = (*env)->GetStringUTFChars(env, ip_address, NULL);
        snprintf(host, sizeof host, "%s", ip);
        (*env)->ReleaseStringUTFChars(env, ip_address, ip);
    }

    struct addrinfo hints = {0}, *address;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &address) != 0) return JNI_FALSE;
    int fd = socket(address->ai_family, SOCK_STREAM, 0);
    /* the match has to start within the pregame timeout */
    struct timeval timeout = {pregame_timeout / 1000, (pregame_timeout % 1000) * 1000};
    setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &timeout, sizeof timeout);
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof timeout);
    if (fd < 0 || connect(fd, address->ai_addr, address->ai_addrlen) != 0) {
        if (fd >= 0) close(fd);
        freeaddrinfo(address);
        return JNI_FALSE;
    }
    pthread_mutex_lock(&lock);
    sock = fd;
    family = address->ai_family;
    freeaddrinfo(address);
    connected_players = 1;
    completed = 0;
    closing = 0;
    max_disconnect = max_disconnection;
    start_local_seconds = -1;
    lost_player = -1;
    buffered = position = 0;
    pthread_mutex_unlock(&lock);

    const char *match_chars = (*env)->GetStringUTFChars(env, match_id, NULL);
    const char *player_chars = (*env)->GetStringUTFChars(env, player_id, NULL);
    char line[512];
    snprintf(line, sizeof line, "HELLO %s %s %d\n", match_chars, player_chars, (int) max_players);
    (*env)->ReleaseStringUTFChars(env, match_id, match_chars);
    (*env)->ReleaseStringUTFChars(env, player_id, player_chars);
    send_line(line);

    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
    jobject bridge = (*env)->NewObject(env, cls, init);
    jmethodID start_match = (*env)->GetStaticMethodID(env, cls, "startMatch", "()V");

    while (read_line(fd, line, sizeof line)) {
        if (logging) fprintf(stderr, "lanravo_yojimbo_jni: %s\n", line);
        long long id;
        int n;
        double seconds;
        if (sscanf(line, "PLAYERS %d", &n) == 1) {
            connected_players = n;
        } else if (sscanf(line, "START %lf", &seconds) == 1) {
            start_server_seconds = seconds;
            start_local_seconds = now();
            struct timeval none = {0, 0};
            setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &none, sizeof none);
            (*env)->CallStaticVoidMethod(env, cls, start_match);
            check(env);
        } else if (sscanf(line, "DATA %d", &n) == 1) {
            jbyteArray data = (*env)->NewByteArray(env, n);
            jbyte *bytes = malloc(n > 0 ? (size_t) n : 1);
            int i;
            for (i = 0; i < n && read_byte(fd, (char *) &bytes[i]); i++) {
            }
            (*env)->SetByteArrayRegion(env, data, 0, i, bytes);
            free(bytes);
            if (i == n) call(env, bridge, "onDidReceiveData", "([B)V", data);
            (*env)->DeleteLocalRef(env, data);
        } else if (sscanf(line, "LOST %lld", &id) == 1) {
            lost_player = id;
            lost_at = now();
            connected_players--;
            call(env, bridge, "onOpponentHasLostConnection", "(J)V", (jlong) id);
        } else if (sscanf(line, "BACK %lld", &id) == 1) {
            lost_player = -1;
            connected_players++;
            call(env, bridge, "onOpponentHasReconnected", "(J)V", (jlong) id);
        } else if (sscanf(line, "LEFT %lld", &id) == 1) {
            connected_players--;
            call(env, bridge, "onOpponentHasLeftMatch", "(J)V", (jlong) id);
        } else if (strcmp(line, "COMPLETE") == 0) {
            completed = 1;
            call(env, bridge, "onMatchCompleted", "(Z)V", (jboolean) !paused);
        }
    }

    pthread_mutex_lock(&lock);
    int was_closing = closing;
    if (sock == fd) sock = -1;
    pthread_mutex_unlock(&lock);
    close(fd);
    connected_players = 0;
    if (!was_closing && !completed) call(env, bridge, "onCurrentPlayerHasLeftMatch", "()V");
    (*env)->DeleteLocalRef(env, bridge);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_lanravo_sync_YojimboSyncBridge_disconnect_1client(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    if (sock >= 0) {
        closing = 1;
        send_all("BYE\n", 4);
        shutdown(sock, SHUT_RDWR);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_lanravo_sync_YojimboSyncBridge_send_1game_1data(JNIEnv *env, jclass cls,
        jbyteArray data, jint size) {
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    char header[32];
    snprintf(header, sizeof header, "DATA %d\n", (int) size);
    pthread_mutex_lock(&lock);
    if (sock >= 0 && send_all(header, strlen(header))) send_all(bytes, (size_t) size);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_lanravo_sync_YojimboSyncBridge_set_1game_1activity_1paused(JNIEnv *env, jclass cls,
        jboolean is_paused) {
    paused = is_paused;
    send_line(is_paused ? "PAUSED 1\n" : "PAUSED 0\n");
}

JNIEXPORT void JNICALL Java_com_lanravo_sync_YojimboSyncBridge_set_1yojimbo_1logging_1enabled(JNIEnv *env, jclass cls,
        jboolean enabled) {
    logging = enabled;
}

JNIEXPORT jint JNICALL Java_com_lanravo_sync_YojimboSyncBridge_get_1connected_1player_1count(JNIEnv *env, jclass cls) {
    return connected_players;
}

JNIEXPORT jdouble JNICALL Java_com_lanravo_sync_YojimboSyncBridge_get_1server_1time(JNIEnv *env, jclass cls) {
    return start_local_seconds < 0 ? 0 : start_server_seconds + (now() - start_local_seconds);
}

JNIEXPORT jlong JNICALL Java_com_lanravo_sync_YojimboSyncBridge_get_1remaining_1reconnect_1time(JNIEnv *env, jclass cls,
        jlong player_id) {
    if (player_id != lost_player) return sock >= 0 ? max_disconnect : 0;
    long long left = max_disconnect - (long long) ((now() - lost_at) * 1000);
    return left > 0 ? left : 0;
}

JNIEXPORT void JNICALL Java_com_lanravo_sync_YojimboSyncBridge_start_1internal_1thread_1analytics(JNIEnv *env, jclass cls,
        jboolean internal, jint delay) {
    exchange_interval = delay;
}

JNIEXPORT void JNICALL Java_com_lanravo_sync_YojimboSyncBridge_stop_1analytics(JNIEnv *env, jclass cls) {
    exchange_interval = 0;
}

JNIEXPORT jint JNICALL Java_com_lanravo_sync_YojimboSyncBridge_get_1client_1address_1type(JNIEnv *env, jclass cls) {
    return family == AF_INET6 ? 2 : 1;
}

JNIEXPORT jint JNICALL Java_com_lanravo_sync_YojimboSyncBridge_get_1exchange_1interval(JNIEnv *env, jclass cls) {
    return exchange_interval;
}

JNIEXPORT jboolean JNICALL Java_com_lanravo_sync_YojimboSyncBridge_is_1match_1completed(JNIEnv *env, jclass cls) {
    return completed;
}

JNIEXPORT void JNICALL Java_com_lanravo_sync_YojimboSyncBridge_send_1match_1completed(JNIEnv *env, jclass cls) {
    send_line("COMPLETED\n");
}
