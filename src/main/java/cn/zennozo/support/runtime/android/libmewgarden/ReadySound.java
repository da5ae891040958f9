package cn.zennozo.support.runtime.android.libmewgarden;

/**
 * The sound played when a garden page is shown: a short plain tone, an MP3 in Base64.
 */
final class ReadySound {

	static final String BASE64_CONTENT =
			"/+MYxAAMyTKdWUF4AAB1KB////xvABfyAjABGMYxlfDx5Kc5O0LRAasca2wKyZ+z2V6vj8EAwUdwQ/w//hj/D6qAQCAYC4QA" +
			"/+MYxAcOOU7uOYKAAgAAKZV/yHMX/BILEf6JkdOlQt//pHRyBFzVSnwgBlkfUEYLsNeVC6ZHVmQqz/qNBIXT////////1KgF" +
			"/+MYxAkNASZgAcLwARK+lqAgBWgGAKBsYM4Ohg5hDGFKU+anS8Zi8BxmF8DSWYSqAwB0flLuxpcAASIKWgCvoTk7wQoGcOJX" +
			"/+MYxBAQQVrCWADyizCEHw3n2pYm2VjoZ8qKCRVQdx5JDlmnsV7esPz7SW6lJunSIyJ4gPA4CNIyYeIn3h2H1xxcrDWtKbAs" +
			"/+MYxAoPOUZ8CAI0ieHJodBFHnekqmLTASAAIALnzvUTLcTzCzPoBIU3dBWMOVFpVD12W4U3atmLCxYKHGyzYhCP//IzL//M" +
			"/+MYxAgLiSlwIAvY4IjLMjImuhHeI7cVUdJKhZRlEaJmXwD46FssIKlbADgWFhc5xXWKVUxBTUUzLjEwMFVVVVVVVVVVVVVV";

	private ReadySound() {
	}

}
