package torbeto.mirrim.gateway;

public class HttpLogAttributes extends LogAttributes
{
}
