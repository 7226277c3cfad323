package net.rim.ide;

/**
 * The token codes of the Java tokenizer: characters stand for themselves, keywords are 101 and
 * up (see Tokenizer), and the kinds below the others.
 */
interface Tokens
{
}
