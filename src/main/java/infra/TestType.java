package infra;

/**
 * Where a test's input comes from: the JSON (text) or Base/Inputs/<name>.txt (file).
 */
public enum TestType
{
    text,
    file
}
