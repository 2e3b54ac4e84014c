/*
 * Interface with no methods; the config test implements it anonymously.
 */
package crypto;

public interface KeyProvider {
}
