precision mediump float;
varying highp vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture3;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 map = texture2D(inputImageTexture3, textureCoordinate).rgb;
    gl_FragColor = vec4(mix(color.rgb, color.rgb * map, 0.5), color.a);
}
