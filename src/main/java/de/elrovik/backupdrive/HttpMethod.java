/*
 * Names the three HTTP request methods HEAD, GET and POST as enum constants.
 */
package de.elrovik.backupdrive;

public enum HttpMethod {
	HEAD, GET, POST;
}
